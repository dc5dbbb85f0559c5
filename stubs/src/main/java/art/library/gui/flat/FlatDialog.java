// Stand-in for the maker's library (not served by any registry): a message dialog, printed to standard error.
package art.library.gui.flat;

import java.awt.Component;

public class FlatDialog {

    public FlatDialog() {
    }

    /** Prints the title and the text to standard error; no window is shown. */
    public static void showDialog(Component parent, String title, String text, boolean modal, byte type) {
        System.err.println(title);
        System.err.println(text);
    }
}
