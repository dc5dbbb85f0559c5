// Stand-in for the maker's library (not served by any registry): the VMS board renderer, which has nothing to load here.
package art.library.vmsboard;

public class VmsBoard {

    public VmsBoard() {
    }

    /** The stand-in has no fonts or pictograms to load. */
    public static void initialise() {
    }
}
