// Stand-in for the maker's server framework (not served by any registry): the "General" settings.
package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfigurationGeneral {

    @JsonProperty("Language")
    public String language = "en";

    public ConfigurationGeneral() {
    }
}
