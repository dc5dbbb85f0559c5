/*
 * Narrows the inherited static model and configuration to this server's Model and Configuration
 * types; each getter throws ClassCastException if another type was stored.
 */
package art.servers.transactionsserver;

import art.servers.transactionsserver.configuration.Configuration;

public class Shared extends art.servers.Shared {
    
    public static Model getModel() {
        return (Model) art.servers.transactionsserver.Shared.model;
    }

    public static Configuration getConfiguration() {
        return (Configuration) art.servers.transactionsserver.Shared.configuration;
    }

    public static void setConfiguration(Configuration configuration) {
        art.servers.transactionsserver.Shared.configuration = configuration;
    }

}
