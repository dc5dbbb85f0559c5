// Stand-in for the maker's library (not served by any registry): how to reach one SMTP server.
package art.library.utils.mail;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SMTPConfiguration {
    @JsonProperty("Host")
    public String smtpHost;
    @JsonProperty("Port")
    public int smtpPort = 25;
    @JsonProperty("User")
    public String smtpUser;
    @JsonProperty("Password")
    public String smtpPassword;
    @JsonProperty("From")
    public String smtpFrom;

    public SMTPConfiguration() {
    }
}
