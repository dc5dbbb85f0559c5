// Stand-in for the maker's library (not served by any registry): a camera preset kept in a user's video configuration.
package art.library.model.devices.cctv.camera;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

// The annotation lets Jackson write this field-less bean as {} instead of failing on an empty bean.
@JsonIgnoreProperties(ignoreUnknown = true)
public class CameraInformationPreset {

    public CameraInformationPreset() {
    }
}
