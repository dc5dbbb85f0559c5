// Stand-in for the maker's server framework (not served by any registry): the start sequence of a server.
package art.servers;

import art.library.interop.serialization.Serialization;
import art.library.persistence.PersistenceDatabaseParameters;
import art.servers.configuration.Configuration;
import art.servers.controller.ControllerDatabase;
import art.servers.controller.ControllerListener;
import art.servers.controller.ControllerLogger;

import java.io.File;

public class Server {

    /** Keeps the application code, creates the logger and reads "<application name>.json" of the working directory. */
    public static void preinitialise(String[] args, Class<?> configurationClass) throws Exception {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-code")) Shared.setApplicationCode(args[i + 1]);
        }
        Shared.logger = new ControllerLogger();
        Shared.configuration = (Configuration) Serialization.deserialize(configurationClass, new File(Shared.getApplicationName() + ".json"));
    }

    /** Opens the controller database, reads the devices and starts the listener. */
    public static void postinitialise(String[] args) throws Exception {
        Shared.controllerDatabase = new ControllerDatabase((PersistenceDatabaseParameters) Shared.configuration.database.get(0));
        Shared.model.readDevices();
        Shared.controllerListener = new ControllerListener(Shared.configuration.listener);
        Shared.controllerListener.start();
    }
}
