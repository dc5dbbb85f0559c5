// Stand-in for the maker's library (not served by any registry): stored row of a library message (table vms_library, key folder + name + type).
package art.library.model.devices.vms.general.commands;

public class VmsGeneralCommandsMessagePersistence {

    public String folder;
    public String name;
    public String type;
    public VmsGeneralCommandsMessage message;

    public VmsGeneralCommandsMessagePersistence() {
    }

    public VmsGeneralCommandsMessagePersistence(VmsGeneralCommandsMessage message) {
        this.message = message;
        this.folder = message.folder;
        this.name = message.name;
        this.type = message.type;
    }
}
