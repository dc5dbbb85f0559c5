// Stand-in for the maker's library (not served by any registry): the users and console of a session.
package art.library.model.transactions.sessions;

import art.library.model.devices.user.UserIdentification;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.util.ArrayList;
import java.util.List;

public class SessionIdentification {
    // Never null: an absent key keeps this list and a JSON null becomes an empty list.
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    public List<UserIdentification> luser = new ArrayList<>();
    public long timestampStart = System.currentTimeMillis();
    public long timestampEnd;
    public String console;

    public SessionIdentification() {
    }
}
