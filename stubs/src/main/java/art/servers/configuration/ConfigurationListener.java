// Stand-in for the maker's server framework (not served by any registry): the "Listener" settings.
package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfigurationListener {

    @JsonProperty("Address")
    public String address = "127.0.0.1";

    @JsonProperty("Port")
    public int port;

    @JsonProperty("Address external")
    public String addressExternal;

    @JsonProperty("Port external")
    public int portExternal;

    public ConfigurationListener() {
    }
}
