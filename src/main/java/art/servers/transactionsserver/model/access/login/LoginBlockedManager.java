/*
 * Counts failed logins per user and per source address in LoginBlockedRepository and decides when
 * either is blocked. addFailedLoginAttempt raises the user's counter. Once that user has reached
 * its limit, or the address is already blocked, it also raises the address counter. Reaching a
 * limit exactly triggers a notice through BlockingNotificationEmailSender. checkTimestampAttempts
 * drops records still under their limit once they are older than the unlock window, while blocked
 * records stay until unlockUsers or unlockIPAddress removes them. When the manager is not
 * activated, nothing is recorded and nothing reports as blocked.
 */
package art.servers.transactionsserver.model.access.login;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.user.UserIdentification;
import art.library.model.transactions.useraccess.AddressLogin;
import art.library.utils.licence.Licence;
import art.servers.transactionsserver.Shared;
import art.servers.transactionsserver.configuration.ConfigurationLoginBlockedManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class LoginBlockedManager
{
    /**
     * The defaults are 15 minutes for users, 12 * 60 = 720 minutes for addresses, 3 user attempts
     * and 20 address attempts. All of them are replaced when a configuration is given.
     */
    private int MINUTES_UNLOCK_USER = 15;
    private int MINUTES_UNLOCK_ADDRESS = 12 * 60;
    private int MAXIMUM_USER_LOGIN_ATTEMPS = 3;
    private int MAXIMUM_ADDRESS_LOGIN_ATTEMPS = 20;
    
    /**
     * Stays false when the configuration is null, which turns off recording and every blocked
     * check.
     */
    private boolean managerActivated = false;
    
    private BlockingNotificationEmailSender mailSender;
    
    public LoginBlockedManager(ConfigurationLoginBlockedManager configuration, BlockingNotificationEmailSender mailSender) 
    {
        this.mailSender = mailSender;
        if(configuration != null) 
        {
            managerActivated = configuration.activated;
            MINUTES_UNLOCK_USER = configuration.MINUTES_UNLOCK_USER;
            MINUTES_UNLOCK_ADDRESS = configuration.MINUTES_UNLOCK_ADDRESS;
            MAXIMUM_USER_LOGIN_ATTEMPS = configuration.MAXIMUM_USER_LOGIN_ATTEMPS;
            MAXIMUM_ADDRESS_LOGIN_ATTEMPS = configuration.MAXIMUM_ADDRESS_LOGIN_ATTEMPS;
            managerActivated = configuration.activated;
        }
            
    }
    
    
    /**
     * Lists only records at or above the user limit. The username is copied as stored, that is,
     * encrypted. Any failure is replaced by a fixed localized message.
     */
    public InteropResponse getBlockedUsers(InteropParameters parameters)  throws SerializationException
    {
        try {
            List<UserIdentification> lblockedUsers = LoginBlockedRepository.getUserIdentifications().stream()
                    .filter( (user -> user.attempts >= MAXIMUM_USER_LOGIN_ATTEMPS))
                    .map((user -> new UserIdentification(user.group, user.username, user.name, user.attempts))).collect(Collectors.toList());

            return new InteropResponse(lblockedUsers.toArray(new UserIdentification[0]));
            
        } catch (Exception e) 
        {
            throw new SerializationException(Shared.getMessage("error getting the list of blocked users"));
        }
    }
    
    /**
     * Lists only addresses at or above the address limit, as new AddressLogin copies.
     */
    public InteropResponse getBlockedIPAddresses(InteropParameters parameters)  throws SerializationException
    {
        try 
        {
            List<AddressLogin> lblockedAddressLogin = LoginBlockedRepository.getAddressLogins().stream()
                    .filter((address -> address.attempts >= MAXIMUM_ADDRESS_LOGIN_ATTEMPS))
                    .map(address -> new AddressLogin(address.loginAddress, address.attempts, address.timestamp)).collect(Collectors.toList());;

            return new InteropResponse(lblockedAddressLogin.toArray(new AddressLogin[0]));
        } 
        catch (Exception e) 
        {
            throw new SerializationException(Shared.getMessage("error getting the list of blocked IP addresses"));
        }
    }
    
    /**
     * Names arrive plain and are encrypted because the repository is keyed by the stored,
     * encrypted username. The first failure aborts the loop through a RuntimeException, and names
     * removed before it stay removed.
     */
    public InteropResponse unlockUsers(String[] lusernames) throws SerializationException
    {
        try 
        {
            Arrays.stream(lusernames).forEach( name -> {
                try 
                {
                    LoginBlockedRepository.removeUserIdentification(Licence.encrypt(name));
                } 
                catch (Exception ex) 
                {
                    throw new RuntimeException("error when enabling " + name + " username");
                }
            });
        
            return new InteropResponse(new Boolean(true));
        
        } 
        catch (Exception e) 
        {
            throw new SerializationException(Shared.getMessage("error when enabling users"));
        }
    }
    
    /**
     * Addresses are used as given. The first failure aborts the loop, and earlier removals stay
     * done.
     */
    public InteropResponse unlockIPAddress(String[] lipAddress)  throws SerializationException
    {
        try 
        {
            Arrays.stream(lipAddress).forEach( ipAddress -> {
                try 
                {
                    LoginBlockedRepository.removeAddress(ipAddress);
                } 
                catch (Exception ex) 
                {
                    throw new RuntimeException("error when enabling " + ipAddress + " address");
                }
            });
        
            return new InteropResponse(new Boolean(true));
        
        } 
        catch (Exception e) 
        {
            throw new SerializationException(Shared.getMessage("error when enabling IP addresses"));
        }
    }
    
    
    
    
    
    
    /**
     * Records one failed attempt for each given user at loginAddress and timestamp. It may also
     * count the address and send blocking mails.
     */
    public void addFailedLoginAttempt(UserIdentification[] lusersIdentification, String loginAddress, long timestamp) throws Exception
    {
        
        if(!managerActivated)
            return;
        
        // Only the array and its first element are checked. A null in either throws before
        // anything is recorded.
        if(lusersIdentification == null || lusersIdentification[0] == null)
        {
            throw new Exception("error empty users list");
        }
        
        Arrays.stream(lusersIdentification).forEach(u -> {
            try 
            {
            
            // An existing record is reused so the count accumulates. Otherwise the incoming object
            // itself becomes the stored record.
            UserIdentification userIdentification = LoginBlockedRepository.getUserIdentification(u.username);
            if(userIdentification == null) 
            {
                userIdentification = u;
            }
            userIdentification.name = Licence.decrypt(userIdentification.username);
            userIdentification.timestampEnd = timestamp;
            // This guard stops the counter from overflowing past Integer.MAX_VALUE.
            if(userIdentification.attempts < Integer.MAX_VALUE)
            {
                userIdentification.attempts += 1;
            }
            userIdentification.console = loginAddress;
                
            LoginBlockedRepository.setUserIdentification(userIdentification);
            
            // The address count advances only for a blocked user or an already blocked address.
            // With a limit of 3, a user's first two failures leave the address untouched, and the
            // third and later ones count.
            if(userIdentification.attempts >= MAXIMUM_USER_LOGIN_ATTEMPS || this.isAddressLoginBlocked(loginAddress))
                    addFailedLoginAddressAttempt(loginAddress, timestamp, userIdentification.name);
            
            // The == check means the mail goes out only at the attempt that reaches the limit.
            // With a limit of 3, the third failure sends it, and the fourth, at count 4, sends
            // nothing.
            if(isUserBlocked(u.username) && userIdentification.attempts == MAXIMUM_USER_LOGIN_ATTEMPS) 
            {
                this.mailSender.sendMailToAll(BlockingNotificationGenerator.generateUserBlockedMessage(userIdentification));
            }
                
            } 
            catch (Exception ex) 
            {
                // A failure for one user is logged, and the remaining users are still processed.
                Logger.getLogger(LoginBlockedManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        
    }
    
    /**
     * Raises the address counter the same way. It mails once, when the count equals the address
     * limit, for example on the 20th failure with the defaults.
     */
    private void addFailedLoginAddressAttempt(String loginAddress, long timestamp, String notEncryptedUsername)
    {
        try
            {
            AddressLogin addresssLogin = LoginBlockedRepository.getAddressLogin(loginAddress);
            if(addresssLogin == null) 
            {
                addresssLogin = new AddressLogin();
            }
            addresssLogin.loginAddress = loginAddress;
            addresssLogin.timestamp = timestamp;
            if(addresssLogin.attempts < Integer.MAX_VALUE)
            {
                addresssLogin.attempts += 1;
            }
            LoginBlockedRepository.setAddressLogin(addresssLogin);
            
            // isAddressLoginBlocked re-reads the record just stored, so it sees the new count.
            if(isAddressLoginBlocked(loginAddress) && addresssLogin.attempts == MAXIMUM_ADDRESS_LOGIN_ATTEMPS) 
            {
                this.mailSender.sendMailToAll(BlockingNotificationGenerator.generateAddressBlockedMessage(addresssLogin, notEncryptedUsername));
            }
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
    }
    
    
    public boolean isAddressLoginBlocked(String loginAddress) throws Exception
    {
        if(!managerActivated)
            return false;
                    
        AddressLogin addressLogin = LoginBlockedRepository.getAddressLogin(loginAddress);
        if(addressLogin != null && addressLogin.attempts >= MAXIMUM_ADDRESS_LOGIN_ATTEMPS)
        {
            return true;
        }
        return false;
    }
    
    public boolean isUserBlocked(String username) throws Exception
    {
        if(!managerActivated)
            return false;
                
        UserIdentification userIdentification = LoginBlockedRepository.getUserIdentification(username);
        if(userIdentification != null && userIdentification.attempts >= MAXIMUM_USER_LOGIN_ATTEMPS)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Both sweeps use the same "now", so users and addresses expire against one instant.
     */
    public void checkTimestampAttempts() 
    {
        long currentTimestamp = System.currentTimeMillis();
        checkTimestampAttempsUserIdentificaton(currentTimestamp);
        checkTimestampAttempsAddress(currentTimestamp);
    }
    
    private void checkTimestampAttempsUserIdentificaton(long currentTimestamp) 
    {
        LoginBlockedRepository.getUserIdentifications().stream().forEach(user -> 
        {
            // Only records below the limit expire, and blocked ones need an explicit unlock.
            // toMinutes truncates and the test is strict. With the 15-minute window, 15 minutes 59
            // seconds reads as 15 and is kept, while 16 minutes is removed.
            if(user.attempts < MAXIMUM_USER_LOGIN_ATTEMPS)
            {
                long minutes = TimeUnit.MILLISECONDS.toMinutes(currentTimestamp - user.timestampEnd);
                if(minutes > MINUTES_UNLOCK_USER)
                {
                    try 
                    {
                        LoginBlockedRepository.removeUserIdentification(user.username);
                    } 
                    catch (Exception ex) 
                    {
                        Logger.getLogger(LoginBlockedManager.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
    }
    
    private void checkTimestampAttempsAddress(long currentTimestamp) 
    {
        LoginBlockedRepository.getAddressLogins().stream().forEach(address -> 
        {
            if(address.attempts < MAXIMUM_ADDRESS_LOGIN_ATTEMPS)
            {
                // Same rule for addresses against MINUTES_UNLOCK_ADDRESS, which is 720 minutes by
                // default.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(currentTimestamp - address.timestamp);
                if(minutes > MINUTES_UNLOCK_ADDRESS)
                {
                    try 
                    {
                        LoginBlockedRepository.removeAddress(address.loginAddress);
                    } 
                    catch (Exception ex) 
                    {
                        Logger.getLogger(LoginBlockedManager.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
    }
     
}
