/*
 * Runs a background thread that asks the login blocked manager to check its attempt timestamps
 * once a minute. The constructor starts the thread itself, but only for an activated
 * configuration. Otherwise the thread never runs, though reload can still be called directly.
 * Interrupting the thread ends the loop.
 */
package art.servers.transactionsserver.controller;

import art.servers.transactionsserver.configuration.ConfigurationLoginBlockedManager;
import art.servers.transactionsserver.model.access.login.LoginBlockedManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controller that periodically checks the timestamps of the login attempts.
 */
public class ControllerLoginBlocker extends Thread {

    private LoginBlockedManager loginBlockedManager;

    /**
     * Starts the controller only when the login blocked manager is activated.
     */
    public ControllerLoginBlocker(ConfigurationLoginBlockedManager configuration, LoginBlockedManager loginBlockedManager) {
        this.setName("Controller login blocker");
        this.loginBlockedManager = loginBlockedManager;
        // A null configuration is treated as deactivated.
        if (configuration != null && configuration.activated == true) {
            this.start();
        }
    }

    @Override
    public void run() {
        while (isInterrupted() == false) {
            try {
                // The check runs before the first sleep, so one happens as soon as the thread
                // starts.
                this.reload();
                sleep(60000); //60000=1min
            } catch (InterruptedException e) {
                // Restore the flag so the loop ends
                this.interrupt();
            } catch (Exception e) {
                Logger.getLogger(ControllerLoginBlocker.class.getName()).log(Level.INFO, "", e);
            }
        }
    }

    public void reload() {
        try {
            // Errors are logged and swallowed here, so a failed check never ends the polling loop.
            loginBlockedManager.checkTimestampAttempts();
        } catch (Exception e) {
            Logger.getLogger(ControllerLoginBlocker.class.getName()).log(Level.INFO, "", e);
        }
    }
}
