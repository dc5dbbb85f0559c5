/*
 * Builds localized emails announcing that a user account or a login IP address is blocked. Both
 * public builders use the same subject key and the same body layout from
 * generateBlockedMessageBody. They differ only in the specific sentence and in which fields fill
 * the date, IP and user lines. Every piece of text goes through Shared.getMessage, including the
 * date pattern.
 */
package art.servers.transactionsserver.model.access.login;

import art.library.model.devices.user.UserIdentification;
import art.library.model.transactions.useraccess.AddressLogin;
import art.library.utils.mail.MailMessage;
import art.servers.transactionsserver.Shared;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

public class BlockingNotificationGenerator 
{

    
    /**
     * timestampEnd and console hold the time and address of the last failed attempt, as set by
     * LoginBlockedManager. They fill the Date and IP lines, and name fills the User line.
     */
    public static MailMessage generateUserBlockedMessage(UserIdentification userIdentification) 
    {
        MailMessage message = new MailMessage();
        message.subject = generateSubject();
        message.body = generateBlockedMessageBody(Shared.getMessage("User account") + " " + userIdentification.name + " " 
                + Shared.getMessage("is blocked and needs to be unblock by admin."), 
                userIdentification.timestampEnd, 
                userIdentification.console, 
                userIdentification.name);
        return message;
    }
    
    /**
     * user is the plain username of the attempt that blocked the address, as passed by
     * LoginBlockedManager.
     */
    public static MailMessage generateAddressBlockedMessage(AddressLogin addresssLogin, String user) 
    {
        MailMessage message = new MailMessage();
        message.subject = generateSubject();

        message.body = generateBlockedMessageBody(Shared.getMessage("Address IP") + " " + addresssLogin.loginAddress + " " 
                + Shared.getMessage("is blocked and needs to be unblock by admin."), 
                addresssLogin.timestamp, 
                addresssLogin.loginAddress, 
                user);
        return message;
    }
    
    private static String generateSubject() 
    {
        return Shared.getMessage("BLOCKING.NOTIFICATION.GENERATOR.SUBJECT");
    }
    
    /**
     * The layout is two intro lines, a blank line, the Date, IP and User lines, a blank line, the
     * specific sentence, another blank line, and three greeting lines, all separated by CRLF.
     */
    private static String generateBlockedMessageBody(String specificBody, long timestamp, String address, String user)
    {
        String body = Shared.getMessage("BLOCKING.NOTIFICATION.GENERATOR.BODY.1") + "\r\n";
        body += Shared.getMessage("BLOCKING.NOTIFICATION.GENERATOR.BODY.2") + "\r\n"; 
        body += "\r\n";
        
        body += Shared.getMessage("Date") + " : " + getFormatedCurrentStringDate(timestamp) + "\r\n";
        body += Shared.getMessage("IP") + " : " + address + "\r\n";
        body += Shared.getMessage("User") + " : " + user + "\r\n";
        body += "\r\n";
        body += specificBody;
        
        body += "\r\n";
        body += "\r\n";
        body += Shared.getMessage("BLOCKING.NOTIFICATION.GENERATOR.BODY.GREETINGS.1");
        body += "\r\n";
        body += Shared.getMessage("BLOCKING.NOTIFICATION.GENERATOR.BODY.GREETINGS.2");
        body += "\r\n";
        body += Shared.getMessage("BLOCKING.NOTIFICATION.GENERATOR.BODY.GREETINGS.3");
        
        return body;
    }
    
    
    private static String getFormatedCurrentStringDate(long timestamp)
    {
        // Epoch milliseconds are converted in the JVM's default time zone.
        LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), TimeZone.getDefault().toZoneId());
        // The pattern is itself a message key, so a translation can change how the date is
        // formatted.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(Shared.getMessage("yyyy/MM/dd HH:mm:ss"));
        return localDateTime.format(formatter);
    }
    
    
   
}
