// Stand-in for the maker's library (not served by any registry): what a session's users may see and do.
package art.library.model.transactions.sessions;

import art.library.model.devices.user.UserAlarmConfiguration;
import art.library.model.devices.user.UserPermission;

import java.util.List;

public class SessionConfiguration {
    public long timestamp;
    public UserPermission permissions;
    public List<UserAlarmConfiguration> lalarmConfiguration;
    public SessionWebProperties sessionWebProperties;

    public SessionConfiguration() {
    }
}
