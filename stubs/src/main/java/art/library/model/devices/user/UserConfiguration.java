// Stand-in for the maker's library (not served by any registry): configuration of a user account (permissions, alarms, video).
package art.library.model.devices.user;

import art.library.model.devices.user.configuration.UserConfigurationVideo;

import java.util.List;

public class UserConfiguration {

    public UserPermission permissions;
    public List<UserAlarmConfiguration> lalarmConfiguration;
    public UserConfigurationVideo video;

    public UserConfiguration() {
    }
}
