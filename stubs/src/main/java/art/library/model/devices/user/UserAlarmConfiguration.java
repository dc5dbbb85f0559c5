// Stand-in for the maker's library (not served by any registry): one alarm a user is configured to receive.
package art.library.model.devices.user;

public class UserAlarmConfiguration {

    public String clazz;
    public String deviceIdentifier;
    public String alarmName;

    public UserAlarmConfiguration() {
    }
}
