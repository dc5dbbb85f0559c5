// Stand-in for the maker's server framework (not served by any registry): the texts of one language, key to text.
package art.servers.configuration;

import java.util.HashMap;

public class ConfigurationMessages extends HashMap<String, String> {
}
