/*
 * Sends one notification message to each recipient address given at construction. sendMailToAll
 * makes a copy per recipient with the shared subject and body and passes it to
 * Shared.mailNotificacion with a blank User. Each failure is printed, and sending continues with
 * the next address. sendMailTo instead sends a message through every SMTP configuration in the
 * list in turn.
 */
package art.servers.transactionsserver.model.access.login;

import art.library.model.devices.user.User;
import art.library.utils.licence.Licence;
import art.library.utils.mail.MailMessage;
import art.library.utils.mail.SMTP;
import art.library.utils.mail.SMTPConfiguration;
import art.servers.Shared;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class BlockingNotificationEmailSender
{
    private ThreadPoolExecutor executor;
    private final List<SMTPConfiguration> lsmtp;
    private final String [] lmail;
    
    public BlockingNotificationEmailSender(List<SMTPConfiguration> lsmtp, String [] lmail) 
    {
        this.lsmtp=lsmtp;
        this.lmail = lmail;
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    }
    
    /**
     * A fresh copy is built per recipient, so the caller's message is never modified and each send
     * carries its own "to".
     */
    public void sendMailToAll(MailMessage message) 
    {   
        for(String mailTo : lmail)
        {
            MailMessage messageCopy = new MailMessage();
            messageCopy.to = mailTo;
            messageCopy.subject = message.subject;
            messageCopy.body = message.body;
            System.out.println("To: "+messageCopy.to);
            System.out.println("Subject: "+messageCopy.subject);
            System.out.println("Body: "+messageCopy.body);
            try
            {
                // A failure for one recipient is printed, and the loop still reaches the rest.
                Shared.mailNotificacion(new User(), messageCopy);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private class RunnableSender implements Runnable
    {    
        private MailMessage message;
        
        public RunnableSender(MailMessage message, String mailTo)
        {
            this.message = message;
        }

        @Override
        public void run() 
        {
            // Names the worker thread after the recipient, so log lines can be traced to a send.
            Thread.currentThread().setName("Sending block notification to " + message.to);
            try 
            {   
                sendMailTo(message);
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
        
    }
    
    
    /**
     * Sends through every configuration in lsmtp, not just until the first success. It returns
     * false if any one of them failed, and true when the list is empty.
     */
    private boolean sendMailTo(MailMessage message) 
    {   
        boolean success = true;
        for(SMTPConfiguration configuration : lsmtp)
        {
            try 
            {
                try
                {
                    // Password could be encrypt or not
                    configuration.smtpPassword = Licence.decrypt(configuration.smtpPassword);
                }
                catch(Exception e)
                {
                    
                }
                SMTP smtp = new SMTP(configuration);
                smtp.send(message);
            } 
            catch (Exception ex) 
            {
                ex.printStackTrace();
                success = false;
            }
        }
        return success;
    }
    
    
}
