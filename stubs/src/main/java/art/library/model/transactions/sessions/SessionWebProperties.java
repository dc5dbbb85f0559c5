// Stand-in for the maker's library (not served by any registry): web client properties of a session.
package art.library.model.transactions.sessions;

import art.library.model.devices.user.UserPrivileges;

import java.util.List;

public class SessionWebProperties {
    public String[] alarms;
    public String[] weatherNotifcations;
    public List<String> userDisplayList;
    public UserPrivileges userPrivileges;

    public SessionWebProperties() {
    }
}
