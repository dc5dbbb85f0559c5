// Stand-in for the maker's library (not served by any registry): a sign pictogram kept in the pictogram library.
package art.library.model.devices.vms.general.commands;

public class VmsGeneralCommandsPictogram {

    public String folder;
    public String name;
    public String type;

    public VmsGeneralCommandsPictogram() {
    }
}
