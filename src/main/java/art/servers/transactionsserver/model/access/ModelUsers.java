/*
 * Serves user-account queries over the interop layer: a short list of each user's group, username
 * and role, full user information records, and a lookup of one username against the configured
 * LDAP servers that creates a local user on first sight. Usernames are held encrypted with
 * Licence, so each method tries Licence.decrypt and falls back to the raw value when that fails.
 * Data is read from the shared model, either by group or by identifier. List results are sorted on
 * group followed by the plain username. Errors outside the per-user conversion end as a
 * SerializationException carrying the original message.
 */
package art.servers.transactionsserver.model.access;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.user.User;
import art.library.model.devices.user.UserIdentification;
import art.library.model.devices.user.UserInformation;
import art.library.net.ldap.LDAP;
import art.library.utils.licence.Licence;
import art.library.utils.password.PasswordGenerator;
import art.servers.ServerException;
import art.servers.transactionsserver.Shared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ModelUsers 
{
    
    public  ModelUsers() throws Exception
    {
    }
    
    /**
     * Builds one UserIdentification for each device in the groups named by the "lGroup" parameter,
     * then sorts them. A device that fails any step of the conversion is dropped by the inner
     * empty catch, so one bad record does not fail the whole list.
     */
    public InteropResponse getUsersIdentification(InteropParameters parameters)  throws SerializationException
    {
        String language = parameters.getParameterValue("language");
        List<UserIdentification> result=new ArrayList<>();
        try 
        { 
            // lgroup is dereferenced right away, so a null value ends in the outer catch and is
            // rethrown as a SerializationException.
            String [] lgroup = parameters.getParameterValue("lGroup");
            System.out.println("LGROUPS: "+lgroup.length);
            for(int i=0; i<lgroup.length; i++)
            {
                System.out.println("LGROUPS["+i+"]: "+lgroup[i]);
            }
                for(Device device : Shared.model.getDevices(lgroup))
                {
                    try
                    {
                        System.out.println("1..... "+device);
                        System.out.println("2..... "+device.getIdentifier());
                        // A device that is not a User throws ClassCastException here and is
                        // skipped by the inner catch.
                        User user=(User) device;
                        UserIdentification userIdentification=new UserIdentification();
                        System.out.println("3..... "+user);
                        System.out.println("4..... "+user.information);
                        System.out.println("5..... "+user.information.group);
                        userIdentification.group=user.information.group;
                        try
                        {
                            // A username stored in plain form makes decrypt throw, and the
                            // fallback below keeps it unchanged.
                            userIdentification.username=Licence.decrypt(user.username);
                        }
                        catch (Exception e) 
                        {
                            userIdentification.username=user.username;
                        }
                        userIdentification.role=user.getDeviceInformation().role;
                        result.add(userIdentification);
                    }
                    catch(Exception e)
                    {}
                    
                }
                // The sort key joins group and username with no separator. For example, group
                // "ops" with user "ann" gives "opsann", which sorts before "opsbob".
                Collections.sort(result, (o1, o2) -> (o1.group+o1.username).compareTo(o2.group+o2.username));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new SerializationException(e.getMessage());
        }
        return new InteropResponse(result.toArray(new UserIdentification [result.size()]));
    }
    
    /**
     * Returns full UserInformation records, picked either by identifier, when a body is present,
     * or by group from "lGroup" otherwise. Each record is cloned and given its decrypted
     * identifier, then the list is sorted on group followed by identifier.
     */
    public InteropResponse getUsersInformation(InteropParameters parameters)  throws SerializationException
    {
        String language = parameters.getParameterValue("language");
        List<UserInformation> result=new ArrayList<>();
        try 
        { 
            String bodyContent = parameters.getParameterValue("body-content");
            List<Device> ldevice = new ArrayList<>();
            if(bodyContent!=null)
            {
                // The body is read as a JSON array of device identifiers.
                String [] lusername = Serialization.deserialize(String[].class, bodyContent);
                ldevice.addAll(Shared.model.getDevicesFromIdentifier(lusername));
            }
            else
            {
                String [] lgroup = parameters.getParameterValue("lGroup");
                ldevice.addAll(Arrays.asList(Shared.model.getDevices(lgroup)));
            }
            result.addAll(ldevice.stream().map( w -> 
            {
                // The decrypted identifier is set on a clone rather than on the object returned by
                // getDeviceInformation.
                UserInformation information= (UserInformation) Serialization.clone(w.getDeviceInformation());
                
                try 
                {
                    // If decryption fails, the error is logged at SEVERE and the record keeps its
                    // stored identifier.
                    information.setIdentifier(Licence.decrypt(information.getIdentifier()));
                    
                } 
                catch (Exception ex) 
                {
                    Logger.getLogger(ModelUsers.class.getName()).log(Level.SEVERE, null, ex);
                }
                return information; 
                
            }).collect(Collectors.toList()));
            Collections.sort(result, (o1, o2) -> (o1.group+o1.getIdentifier()).compareTo(o2.group+o2.getIdentifier()));
        }
        catch (Exception e)
        {
            throw new SerializationException(e.getMessage());
        }
        return new InteropResponse(result.toArray(new UserInformation [result.size()]));
    }
    
    /**
     * Resolves a username through LDAP. If the user exists in LDAP but has no local device, a User
     * is created from the LDAP attributes and added to the model. The response holds the stored
     * username and password. It holds a null UserIdentification when LDAP does not know the user,
     * and a text message when no LDAP server is configured.
     */
    public InteropResponse getUserLdap(InteropParameters parameters)  throws SerializationException
    {
        String language = parameters.getParameterValue("language");
        LDAP ldap = null;
        try 
        {   
            // With no LDAP servers configured, the response carries a localized notice instead of
            // a UserIdentification.
            if(Shared.getConfiguration().lldapServer==null || Shared.getConfiguration().lldapServer.length<=0)
                return new InteropResponse(Shared.getMessage("Information:") + " " + Shared.getMessage("art.servers.transactionsserver.ldap.json not defined"));
            String username=parameters.getParameterValue("username");
           
            String usernameDecrypt;
            // The caller may send the name either encrypted or plain. After this block,
            // usernameDecrypt holds the plain form used for LDAP, and username holds the encrypted
            // form used as the device identifier.
            try 
            {
                usernameDecrypt = Licence.decrypt(username);
            } 
            catch (Exception e) 
            {
                usernameDecrypt = username;
                username = Licence.encrypt(username);
            }
                        
            ldap=new LDAP(Arrays.asList(Shared.getConfiguration().lldapServer));
            System.out.println("2a.            GET USER LDAP");
            if(ldap.userExists(usernameDecrypt))
            {
                System.out.println("2.            GET USER LDAP");
                art.library.net.ldap.User ldapUser = ldap.getUser(usernameDecrypt);
                User user = null;
                try
                {
                    System.out.println("3a.            GET USER LDAP "+user);
                    // A ServerException from getDevice is treated as "no local user yet" and leads
                    // to the creation branch.
                    user=(User) Shared.getModel().getDevice(username);
                    System.out.println("3.            GET USER LDAP "+user);
                }
                catch(ServerException e)
                {
                    
                    System.out.println("4.            GET USER LDAP");
                    // The new account takes its group from the LDAP department and gets a random
                    // 8-character password, stored encrypted.
                    UserInformation userInformation = new UserInformation();
                    userInformation.setIdentifier(username);
                    userInformation.group = ldapUser.department;
                    userInformation.name = ldapUser.displayName;
                    userInformation.company = ldapUser.company;
                    userInformation.phone = ldapUser.telephoneNumber;
                    userInformation.address = ldapUser.userPrincipalName;
                    userInformation.description = ldapUser.employeeID;
                    userInformation.password = Licence.encrypt(PasswordGenerator.generatePassword(8));
                    
                    // Duplicate organizational units are removed. "default" is always appended
                    // afterwards, so the list sent for permissions is never empty.
                    List<String> lOrganizationUnit = new ArrayList<>();
                    if(ldapUser.getOrganizationalUnitsMembership().size()>0)
                        lOrganizationUnit=(List) ldapUser.getOrganizationalUnitsMembership().stream().distinct().collect(Collectors.toList());
                    
                    lOrganizationUnit.add("default");
                    StringBuilder sb = new StringBuilder();
                    lOrganizationUnit.forEach(w -> sb.append(" ").append(w));
                                        
                    System.out.println("## organizations ##");
                    System.out.println(sb.toString());
                    System.out.println(" ## ## ## ## ## ##");
                    // Each unit is encrypted. A unit that fails to encrypt is logged and passed on
                    // in plain form.
                    List<String> lorganizationUnitEncrypt = lOrganizationUnit.stream().map(w -> 
                    {
                        try 
                        {
                            return Licence.encrypt(w);
                        } 
                        catch (Exception ex) 
                        {
                            Logger.getLogger(ModelUsers.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return w;
                    }).collect(Collectors.toList());
                    
                    InteropParameters parametersGetUserPermission = new InteropParameters();
                    parametersGetUserPermission.addBodycontent(lorganizationUnitEncrypt);
                    
                    InteropResponse response = Shared.getModel().modelPermissions.getUserPermission(parametersGetUserPermission);
                    response.getValue();
                    
                    // The device is re-read after adding, so user refers to the instance the model
                    // now holds.
                    Shared.getModel().addDevices(new UserInformation[]{userInformation});
                    user=(User) Shared.getModel().getDevice(username);
                }
                System.out.println("6.            GET USER LDAP");
                UserIdentification userIdentification = new UserIdentification();
                // The username is returned as stored, that is, in encrypted form.
                userIdentification.username = user.username;
                userIdentification.password = user.getDeviceInformation().password;
                System.out.println("7.            GET USER LDAP");
                System.out.println(userIdentification.username);
                return new InteropResponse(userIdentification);
            }
            
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new SerializationException(e.getMessage());
        }
        finally
        {
            // Closes the LDAP connection on return or exception once it has been opened. The early
            // return above happens before it exists, so ldap is still null there.
            if(ldap!=null)
                ldap.close();
        }
        // Reached only when the LDAP servers do not know the user.
        return new InteropResponse((UserIdentification) null);
    }
    
}
