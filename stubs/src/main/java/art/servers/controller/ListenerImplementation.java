// Stand-in for the maker's server framework (not served by any registry): what every request handler class shares.
package art.servers.controller;

import art.library.interop.serialization.SerializationException;
import art.servers.Shared;

public class ListenerImplementation {

    public static long getTimestamp(String timestamp) throws Exception {
        return Long.parseLong(timestamp.trim());
    }

    public SerializationException getException(String language, Exception e) throws SerializationException {
        return new SerializationException(Shared.getMessage(language, e.getMessage()), e);
    }
}
