// Stand-in for the maker's library (not served by any registry): sends mail through Jakarta Mail (Angus Mail).
package art.library.utils.mail;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Properties;

public class SMTP {
    private final SMTPConfiguration configuration;

    public SMTP(SMTPConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Sends the message; it authenticates only when a user is configured. */
    public void send(MailMessage message) throws Exception {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", configuration.smtpHost);
        properties.put("mail.smtp.port", String.valueOf(configuration.smtpPort));
        Authenticator authenticator = null;
        if (configuration.smtpUser != null && !configuration.smtpUser.isEmpty()) {
            properties.put("mail.smtp.auth", "true");
            final String user = configuration.smtpUser;
            final String password = configuration.smtpPassword == null ? "" : configuration.smtpPassword;
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            };
        }
        Session session = Session.getInstance(properties, authenticator);
        MimeMessage mime = new MimeMessage(session);
        if (configuration.smtpFrom != null && !configuration.smtpFrom.isEmpty()) {
            mime.setFrom(new InternetAddress(configuration.smtpFrom));
        } else {
            mime.setFrom();
        }
        mime.setRecipients(Message.RecipientType.TO, InternetAddress.parse(message.to));
        mime.setSubject(message.subject, "UTF-8");
        mime.setText(message.body == null ? "" : message.body, "UTF-8");
        Transport.send(mime);
    }
}
