// Stand-in for the maker's library (not served by any registry): where and how to reach one LDAP directory.
package art.library.net.ldap;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LDAPServer {
    @JsonProperty("Host")
    public String host;
    @JsonProperty("Port")
    public int port = 389;
    @JsonProperty("Bind DN")
    public String bindDN;
    @JsonProperty("Password")
    public String password;
    @JsonProperty("Base DN")
    public String baseDN;

    public LDAPServer() {
    }
}
