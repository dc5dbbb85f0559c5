// Stand-in for the maker's library (not served by any registry): web client properties of a user.
package art.library.model.devices.user;

import java.util.List;

public class UserProperties {

    public List<String> alarms;
    public List<String> weatherNotifications;
    public List<String> userDisplayList;
    public UserPrivileges userPrivileges;

    public UserProperties() {
    }
}
