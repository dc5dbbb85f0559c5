/*
 * Starts the transactions server by replacing the given arguments with a fixed code and setting
 * the application code and name on Shared. It then runs preinitialise with this server's
 * Configuration class, builds the Model from Shared.configuration, runs postinitialise and
 * attaches a ListenerImplementation to the controller listener. A failure in preinitialise is only
 * printed and startup goes on.
 */
package art.servers;

import art.library.vmsboard.VmsBoard;
import art.servers.transactionsserver.configuration.Configuration;
import art.servers.transactionsserver.controller.ListenerImplementation;

public class TransactionsServer extends Server {

    public static void main(String[] args) {
        try {
            args = new String[]{"-code", "PSsUvgsjCnTWGYyCCaGfMjHV"};
            // Any failure in VmsBoard initialisation is ignored, so startup continues without it.
            try{ VmsBoard.initialise(); }catch(Exception e){}
            System.out.println("Initialising.....");
            art.servers.transactionsserver.Shared.setApplicationCode("PSsUvgsjCnTWGYyCCaGfMjHV");
            art.servers.transactionsserver.Shared.setApplicationName("art.servers.transactionsserver");
            System.out.println("Pre initialising.....");
            try{
                preinitialise(args, Configuration.class);
            } catch(Exception ex) {
                ex.printStackTrace(); 
            }
            System.out.println("continue");
            // The Model constructor logs and rethrows its errors, so a failure here reaches the
            // outer catch.
            art.servers.transactionsserver.Shared.model = new art.servers.transactionsserver.Model(art.servers.transactionsserver.Shared.configuration);
            System.out.println("Post initialising.....");
            postinitialise(args);
            art.servers.transactionsserver.Shared.controllerListener.setListenerImplementation(new ListenerImplementation());
            System.out.println("initialised.....");
        } catch (Exception e) {
            e.printStackTrace();
            // Any startup failure ends the process with exit status 1.
            System.exit(1);
        }
    }

}
