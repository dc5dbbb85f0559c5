// Stand-in for the maker's library (not served by any registry): where the database is ("Database" entry of the settings).
package art.library.persistence;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PersistenceDatabaseParameters {

    @JsonProperty("Url")
    public String url;

    @JsonProperty("User")
    public String user;

    @JsonProperty("Password")
    public String password;

    public PersistenceDatabaseParameters() {
    }
}
