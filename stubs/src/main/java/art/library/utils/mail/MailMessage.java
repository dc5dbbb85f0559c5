// Stand-in for the maker's library (not served by any registry): one mail to send.
package art.library.utils.mail;

public class MailMessage {
    public String to;
    public String subject;
    public String body;

    public MailMessage() {
    }
}
