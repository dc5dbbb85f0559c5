// Stand-in for the maker's library (not served by any registry): a sign message kept in the message library.
package art.library.model.devices.vms.general.commands;

public class VmsGeneralCommandsMessage {

    public String folder;
    public String name;
    public String type;
    public int priority;
    public int time;
    public VmsGeneralDocument document = new VmsGeneralDocument();

    public VmsGeneralCommandsMessage() {
    }
}
