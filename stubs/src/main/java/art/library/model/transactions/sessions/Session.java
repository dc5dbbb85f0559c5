// Stand-in for the maker's library (not served by any registry): an open session of one or more users.
package art.library.model.transactions.sessions;

import art.library.model.devices.user.UserIdentification;

public class Session {
    public SessionIdentification identification = new SessionIdentification();
    public String token;
    public String role;
    public SessionConfiguration configuration;

    public Session() {
    }

    /** The usernames of the session's users, in order. */
    public String[] getUsernames() {
        if (identification == null || identification.luser == null) {
            return new String[0];
        }
        return identification.luser.stream().map(u -> u.username).toArray(String[]::new);
    }

    public void addUserIdentification(UserIdentification userIdentification) {
        if (identification == null) {
            identification = new SessionIdentification();
        }
        identification.luser.add(userIdentification);
    }

    /** Removes every user of the session with that username. */
    public void removeUserIdentification(String username) {
        if (identification == null || identification.luser == null) {
            return;
        }
        identification.luser.removeIf(u -> u.username == null ? username == null : u.username.equals(username));
    }
}
