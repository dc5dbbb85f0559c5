// Stand-in for the maker's library (not served by any registry): the client's messages, language -> key -> text.
package art.library.model.transactions.messages;

import java.util.Map;

public class ConfigurationLanguage {
    public Map<String, Map<String, String>> messages;

    public ConfigurationLanguage() {
    }
}
