package art.servers.transactionsserver.model.access.login;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.user.UserIdentification;
import art.library.model.transactions.useraccess.AddressLogin;
import art.servers.transactionsserver.Shared;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the blocked login addresses and blocked users in memory, keyed by address and by username,
 * and mirrors each map to a JSON file named after the application. Every change rewrites the whole
 * file.
 */
public class LoginBlockedRepository
{
    private static ConcurrentHashMap<String, AddressLogin> maddressBlocked;
    private static ConcurrentHashMap<String, UserIdentification> musersBlocked;

    /**
     * Both maps are loaded when the class is first used, so the lookups below see the saved lists
     * without any explicit setup call.
     */
    static
    {
        readBlockedAddressFile();
        readBlockedUsersFile();
    }

    // AddressLogin methods
    /**
     * Reads from json file to memory the list of addresses blocked for login.
     */
    public static void readBlockedAddressFile()
    {
        try
        {
            // The file is read as a plain object and then converted with a TypeReference, so the
            // map values come back as AddressLogin rather than untyped maps.
            maddressBlocked = Serialization.convertValue(
                                          Serialization.deserialize(Object.class, new File(Shared.getApplicationName() + "-blocked-addresses.json")),
                                          new TypeReference<ConcurrentHashMap<String, AddressLogin>>() {});
        }
        catch(Exception e)
        {
            // A missing or unreadable file leaves an empty map with capacity 16, load factor 0.9
            // and concurrency level 1. The next write then replaces the file with only the entries
            // added since.
            maddressBlocked = new ConcurrentHashMap<>(16, 0.9f, 1);
        }
    }
    /**
     * Write the list of AddressLogin objects in memory to the json file.
     * @throws Exception 
     */
    public static void writeBlockedAddressFile() throws Exception
    {
        try
        {
            Serialization.serialize(maddressBlocked, new File(Shared.getApplicationName() + "-blocked-addresses.json"));
        }
        catch (Exception ex)
        {
            // The cause is dropped; the message carries only the file name.
            throw new Exception(Shared.getApplicationName() + "-blocked-addresses.json");
        }
    }
    /**
     * Reads from json file to memory the list of users blocked for login.
     */
    public static void readBlockedUsersFile()
    {
        try
        {
            musersBlocked = Serialization.convertValue(
                                          Serialization.deserialize(Object.class, new File(Shared.getApplicationName() + "-blocked-users.json")),
                                          new TypeReference<ConcurrentHashMap<String, UserIdentification>>() {});
        }
        catch(Exception e)
        {
            musersBlocked = new ConcurrentHashMap<>(16, 0.9f, 1);
        }
    }
    /**
     * Write the list of UserIdentification objects in memory to the json file.
     * @throws Exception 
     */
    public static void writeUserIdentificationLoginBlocked() throws Exception
    {
        try
        {
            Serialization.serialize(musersBlocked, new File(Shared.getApplicationName() + "-blocked-users.json"));
        }
        catch (Exception ex)
        {
            throw new Exception(Shared.getApplicationName() + "-blocked-users.json");
        }
    }

    /**
     * Get a list of addresses blocked for login.
     * @return 
     */
    public static ArrayList<AddressLogin> getAddressLogins()
    {
        // This is a copy, so later blocks or removals do not show up in a list already returned.
        return new ArrayList<>(maddressBlocked.values());
    }
    /**
     * Get an address login from the list of addresses blocked for login.
     * @param addressLoginKey
     * @return 
     */
    public static AddressLogin getAddressLogin(String addressLoginKey) throws Exception
    {
        return maddressBlocked.get(addressLoginKey);
    }
    /**
     * Update the list of addresses blocked from login and save the list to disk.
     * @param addresslogin
     * @throws Exception 
     */
    public static void setAddressLogin(AddressLogin addresslogin) throws Exception
    {
        if(maddressBlocked == null)
            throw new Exception("Adderss identification key not found");
        
        // The map is changed before the file is written. If the write throws, the change stays in
        // memory but not on disk. The same address replaces its earlier entry.
        maddressBlocked.put(addresslogin.loginAddress, addresslogin);
        writeBlockedAddressFile();
    }
    /**
     * Remove address from the list of addresses blocked for login.
     * @param ipAddress
     * @throws Exception 
     */
    public static void removeAddress(String ipAddress) throws Exception
    {
        // The file is rewritten even when the address was not present. A null address throws from
        // ConcurrentHashMap.
        maddressBlocked.remove(ipAddress);
        writeBlockedAddressFile();
    }

    /**
     * Get a list of users blocked for login.
     * @return 
     */
    public static ArrayList<UserIdentification> getUserIdentifications()
    {
        return new ArrayList<>(musersBlocked.values());
    }
    /**
     * Get an user identification from the list of user blocked for login.
     * @param userIdentificationKey
     * @return 
     */
    public static UserIdentification getUserIdentification(String userIdentificationKey) throws Exception
    {
        if(musersBlocked == null)
            throw new Exception("User identification key not found");
        // Returns null for an unknown username. A null key throws from ConcurrentHashMap.
        return musersBlocked.get(userIdentificationKey);
    }
    /**
     * Update the list of users blocked from login and save the list to disk.
     * @param userIdentification
     * @throws Exception 
     */
    public static void setUserIdentification(UserIdentification userIdentification) throws Exception
    {
        if(musersBlocked == null)
            throw new Exception("Repository blocked users not found");
        
        // Keyed by username, so blocking the same user again replaces the earlier entry. The write
        // after it has the same memory-before-disk order as setAddressLogin.
        musersBlocked.put(userIdentification.username, userIdentification);
        writeUserIdentificationLoginBlocked();
    }
    /**
     * Remove user from the list of users blocked for login.
     * @param username
     * @throws Exception 
     */
    public static void removeUserIdentification(String username) throws Exception
    {
        musersBlocked.remove(username);
        writeUserIdentificationLoginBlocked();
    }
}
