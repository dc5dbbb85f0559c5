/*
 * Extends the shared server configuration with settings for the transactions server: the
 * administrator user, login-blocking limits and video viewer defaults, each mapped from a named
 * JSON key. LDAP servers and localized messages are not read from that JSON. The constructor loads
 * them from separate files, messages first, then LDAP. Each loader logs its own failure and
 * returns, so construction continues when either file is missing or malformed.
 */
package art.servers.transactionsserver.configuration;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.user.User;
import art.library.net.ldap.LDAPServer;
import art.library.utils.resources.Resources;
import art.servers.Shared;
import art.servers.configuration.ConfigurationMessages;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configuration extends art.servers.configuration.Configuration {

    @JsonProperty("User")
    public User administrator = null;

    /**
     * Kept out of JSON mapping so only initialiseLdap sets it, and it stays null if that file
     * cannot be read.
     */
    @JsonIgnore
    public LDAPServer[] lldapServer = null;    // Loaded from its own JSON file of the server instance.

    /**
     * Starts as a default instance, so when the JSON omits this key the limits declared in
     * ConfigurationLoginBlockedManager apply.
     */
    @JsonProperty("Login blocked manager")
    public ConfigurationLoginBlockedManager loginBlockedManager = new ConfigurationLoginBlockedManager();

    @JsonProperty("Video viewer")
    public ConfigurationVideoViewer videoViewer = null;

    public Configuration() throws Exception {
        this.initialiseMessages();
        this.initialiseLdap();
    }

    private void initialiseMessages() {
        try {
            // The file is read as a generic Object and then converted, because only the conversion
            // step takes a TypeReference that keeps the map's generic types.
            Object object = Serialization.deserialize(Object.class, Resources.getResourceStream("data/" + Shared.getApplicationName() + ".messages.json"));
            super.lmessage = Serialization.convertValue(object, new TypeReference<Map<String, ConfigurationMessages>>() {
            });
        } catch (Exception ex) {
            Logger.getLogger(Configuration.class.getName()).log(Level.INFO, "", ex);
        }
    }

    private void initialiseLdap() {
        try {
            // Unlike the messages, which come from a classpath resource, this relative path
            // resolves against the process working directory.
            this.lldapServer = Serialization.deserialize(LDAPServer[].class, new File(Shared.getApplicationName() + ".ldap.json"));
        } catch (Exception e) {
            Logger.getLogger(Configuration.class.getName()).log(Level.INFO, "", e);
        }
    }
}
