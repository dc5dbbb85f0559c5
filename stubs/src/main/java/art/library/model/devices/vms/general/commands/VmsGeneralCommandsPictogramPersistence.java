// Stand-in for the maker's library (not served by any registry): stored row of a library pictogram (table pictogramlibrary, key folder + name + type).
package art.library.model.devices.vms.general.commands;

public class VmsGeneralCommandsPictogramPersistence {

    public String folder;
    public String name;
    public String type;
    public VmsGeneralCommandsPictogram pictogram;

    public VmsGeneralCommandsPictogramPersistence() {
    }

    public VmsGeneralCommandsPictogramPersistence(VmsGeneralCommandsPictogram pictogram) {
        this.pictogram = pictogram;
        this.folder = pictogram.folder;
        this.name = pictogram.name;
        this.type = pictogram.type;
    }
}
