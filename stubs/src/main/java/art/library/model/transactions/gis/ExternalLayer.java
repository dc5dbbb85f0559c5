// Stand-in for the maker's library (not served by any registry): an external map layer, keyed by its name.
package art.library.model.transactions.gis;

public class ExternalLayer {
    public String externalLayerName;

    public ExternalLayer() {
    }
}
