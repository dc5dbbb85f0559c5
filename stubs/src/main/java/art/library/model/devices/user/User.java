// Stand-in for the maker's library (not served by any registry): a user account held as a device.
package art.library.model.devices.user;

import art.library.model.devices.Device;

public class User extends Device {

    public String username;
    public UserInformation information;
    public UserConfiguration configuration;
    public UserAlarms alarms;

    public User() {
        information = new UserInformation();
        configuration = new UserConfiguration();
        alarms = new UserAlarms();
    }

    /** A user whose identifier and username are both {@code identifier}. */
    public User(String identifier) {
        this();
        information.identifier = identifier;
        username = identifier;
    }

    @Override
    public UserInformation getDeviceInformation() {
        return information;
    }

    public UserConfiguration getDeviceConfiguration() {
        return configuration;
    }
}
