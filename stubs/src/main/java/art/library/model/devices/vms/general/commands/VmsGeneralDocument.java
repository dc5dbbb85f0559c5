// Stand-in for the maker's library (not served by any registry): the content of a sign message; no renderer, it draws a blank image.
package art.library.model.devices.vms.general.commands;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.awt.image.BufferedImage;

// The annotation lets Jackson write this field-less bean as {} instead of failing on an empty bean.
@JsonIgnoreProperties(ignoreUnknown = true)
public class VmsGeneralDocument {

    public VmsGeneralDocument() {
    }

    /** A blank (transparent) image of width x height, at least 1 x 1. */
    public BufferedImage getRealisticImage(int width, int height, boolean realistic) {
        return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    }
}
