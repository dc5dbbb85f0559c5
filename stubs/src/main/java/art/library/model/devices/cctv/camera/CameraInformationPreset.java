// Stand-in for the maker's library (not served by any registry): a camera preset kept in a user's video configuration.
package art.library.model.devices.cctv.camera;

public class CameraInformationPreset {

    public int identifier;

    public CameraInformationPreset() {
    }
}
