// Stand-in for the maker's library (not served by any registry): a file found under the data folder.
package art.library.model.general;

public class ModelFile {
    public String folder;
    public String name;
    public String extension;
    public String mime;

    public ModelFile() {
    }
}
