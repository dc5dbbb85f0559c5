// Stand-in for the maker's library (not served by any registry): video settings of a user (camera presets).
package art.library.model.devices.user.configuration;

import art.library.model.devices.cctv.camera.CameraInformationPreset;

import java.util.List;

public class UserConfigurationVideo {

    public List<CameraInformationPreset> lpresets;

    public UserConfigurationVideo() {
    }
}
