// Stand-in for the maker's server framework (not served by any registry): what the parts of a server share.
package art.servers;

import art.library.interop.serialization.SerializationException;
import art.library.model.devices.user.User;
import art.library.utils.mail.MailMessage;
import art.library.utils.mail.SMTP;
import art.library.utils.mail.SMTPConfiguration;
import art.servers.configuration.Configuration;
import art.servers.controller.ControllerDatabase;
import art.servers.controller.ControllerListener;
import art.servers.controller.ControllerLogger;

public class Shared {

    public static Model model;
    public static Configuration configuration;
    public static ControllerLogger logger;
    public static ControllerDatabase controllerDatabase;
    public static ControllerListener controllerListener;

    private static String applicationCode;
    private static String applicationName;

    public static void setApplicationCode(String code) {
        applicationCode = code;
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static String getApplicationName() {
        return applicationName;
    }

    public static String getLanguage() throws SerializationException {
        return configuration == null ? null : configuration.general.language;
    }

    public static String getMessage(String key) {
        return configuration == null ? key : configuration.getMessage(null, key);
    }

    public static String getMessage(String language, String key) throws SerializationException {
        return configuration == null ? key : configuration.getMessage(language, key);
    }

    /** Sends the message through each SMTP server of the settings. */
    public static void mailNotificacion(User user, MailMessage message) throws Exception {
        for (SMTPConfiguration smtp : configuration.lsmtp) new SMTP(smtp).send(message);
    }
}
