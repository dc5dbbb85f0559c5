// Stand-in for the maker's library (not served by any registry): who a user is within a session or a login attempt.
package art.library.model.devices.user;

public class UserIdentification {

    public String username;
    public String password;
    public String group;
    public String name;
    public String role;
    public String console;
    public long timestampStart;
    public long timestampEnd;
    public int attempts;

    public UserIdentification() {
    }

    public UserIdentification(String group, String username, String password) {
        this.group = group;
        this.username = username;
        this.password = password;
    }

    public UserIdentification(String group, String username, String name, int attempts) {
        this.group = group;
        this.username = username;
        this.name = name;
        this.attempts = attempts;
    }
}
