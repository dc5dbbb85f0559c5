/*
 * Holds the video viewer's default recording path from JSON, empty when not set.
 */
package art.servers.transactionsserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfigurationVideoViewer {
    
    @JsonProperty("Default recording path")
    public String defaultRecordingPath = "";

    public ConfigurationVideoViewer() {
    }
    
}
