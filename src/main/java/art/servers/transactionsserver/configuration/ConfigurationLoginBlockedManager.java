package art.servers.transactionsserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Limits for blocking logins after repeated failures, by user and by IP address.
 */
public class ConfigurationLoginBlockedManager {

    /**
     * When false, ControllerLoginBlocker never starts its thread.
     */
    @JsonProperty("Activated")
    public boolean activated = false;

    // Minutes to unlock an USER that has been locked after reach the MAXIMUM_USER_LOGIN_ATTEMPS
    @JsonProperty("Minutes unlock user")
    public int MINUTES_UNLOCK_USER = 15;    // 15 minutes

    // Minutes to unlock an IP address that has been locked after reach the MAXIMUM_ADDRESS_LOGIN_ATTEMPS
    @JsonProperty("Minutes unlock address")
    public int MINUTES_UNLOCK_ADDRESS = 720;    // 12 hours

    // The maximum of not successful login attemps of one USER
    @JsonProperty("MAXIMUM user login attemps")
    public int MAXIMUM_USER_LOGIN_ATTEMPS = 3;

    // The maximum of not successful login attemps of one IP address
    @JsonProperty("MAXIMUM address login attemps")
    public int MAXIMUM_ADDRESS_LOGIN_ATTEMPS = 20;

    /**
     * No default value, so this stays null when the key is missing.
     */
    @JsonProperty("Notification mails")
    public String[] lnotificationMail;

    public ConfigurationLoginBlockedManager() {
    }
}
