// Stand-in for the maker's server framework (not served by any registry): notes of a server, written to standard error.
package art.servers.controller;

import java.time.Instant;

public class ControllerLogger {

    public void saveAnnotation(String source, String text) {
        System.err.println(Instant.now() + " [" + source + "] " + text);
    }
}
