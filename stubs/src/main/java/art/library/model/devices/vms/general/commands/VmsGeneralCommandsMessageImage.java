// Stand-in for the maker's library (not served by any registry): a library message drawn as an image.
package art.library.model.devices.vms.general.commands;

public class VmsGeneralCommandsMessageImage {

    public String folder;
    public String name;
    public String type;
    public String imageType;
    public int priority;
    public int time;
    public int width;
    public int height;
    public byte[] image;

    public VmsGeneralCommandsMessageImage() {
    }
}
