// Stand-in for the maker's server framework (not served by any registry): the settings every server has.
package art.servers.configuration;

import art.library.persistence.PersistenceDatabaseParameters;
import art.library.utils.mail.SMTPConfiguration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Configuration {

    @JsonProperty("General")
    public ConfigurationGeneral general = new ConfigurationGeneral();

    @JsonProperty("Listener")
    public ConfigurationListener listener = new ConfigurationListener();

    @JsonProperty("Database")
    public List<PersistenceDatabaseParameters> database = new ArrayList<>();

    @JsonProperty("SMTP")
    public List<SMTPConfiguration> lsmtp = new ArrayList<>();

    protected Map<String, ConfigurationMessages> lmessage;

    public Configuration() throws Exception {
    }

    /** The text of the key in the language (the general language when none is given); the key itself when there is none. */
    public String getMessage(String language, String key) {
        if (key == null || lmessage == null) return key;
        ConfigurationMessages messages = lmessage.get(language == null ? general.language : language);
        String text = messages == null ? null : messages.get(key);
        return text == null || text.isEmpty() ? key : text;
    }

    public String getMessage(String key) {
        return getMessage(null, key);
    }
}
