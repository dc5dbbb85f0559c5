// Stand-in for the maker's library (not served by any registry): alarms of a user account.
package art.library.model.devices.user;

public class UserAlarms {

    /** Greater than 0 when the account is disabled. */
    public int alarm_disabled;

    public UserAlarms() {
    }
}
