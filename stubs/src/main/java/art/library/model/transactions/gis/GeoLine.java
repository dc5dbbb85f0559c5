// Stand-in for the maker's library (not served by any registry): the drawing settings of a line on a map layer.
package art.library.model.transactions.gis;

public class GeoLine {
    public int id;
    public String layer;
    public int zoom;
    public int width;

    public GeoLine() {
    }

    public String getLayer() {
        return layer;
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public String toString() {
        return "GeoLine[id=" + id + ", layer=" + layer + ", zoom=" + zoom + ", width=" + width + "]";
    }
}
