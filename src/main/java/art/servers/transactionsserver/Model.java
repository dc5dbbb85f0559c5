/*
 * Holds the transactions server's User devices and the sub-models that answer its requests. The
 * constructor opens one database persistence, shares it with the GIS, VMS, video and CRUD
 * sub-models, and chains the login-blocking parts: the email sender goes into the blocked manager,
 * and both go into the controller. readDevices rebuilds the user list from the timeless database
 * and then merges users from a JSON file, while addDevices inserts or updates users through
 * addDevice. These paths change the shared device list and map only while holding the write lock
 * of mutexListDevices. initializeRootUser gives the root user the permission features and alarms
 * reported by the sub-models.
 */
package art.servers.transactionsserver;

import art.library.gui.flat.FlatDialog;
import art.library.interop.InteropParameter;
import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DevicePersistenceHistorical;
import art.library.model.devices.DevicePersistenceTimeless;
import art.library.model.devices.application.Application;
import art.library.model.devices.user.User;
import art.library.model.devices.user.UserAlarmConfiguration;
import art.library.model.devices.user.UserConfiguration;
import art.library.model.devices.user.UserInformation;
import art.library.model.devices.user.UserPermission;
import art.library.model.transactions.alarms.AlarmInformation;
import art.library.model.transactions.permissions.ListPermission;
import art.library.model.transactions.permissions.PermissionFeature;
import art.library.persistence.Persistence;
import art.library.persistence.PersistenceDatabase;
import art.library.persistence.PersistenceDatabaseParameters;
import art.library.utils.licence.Licence;
import art.library.utils.resources.Resources;
import art.servers.ServerException;
import art.servers.configuration.Configuration;
import art.servers.transactionsserver.controller.ControllerLoginBlocker;
import art.servers.transactionsserver.model.access.ModelPermissions;
import art.servers.transactionsserver.model.access.ModelSessions;
import art.servers.transactionsserver.model.access.ModelUsers;
import art.servers.transactionsserver.model.access.login.BlockingNotificationEmailSender;
import art.servers.transactionsserver.model.access.login.LoginBlockedManager;
import art.servers.transactionsserver.model.alarms.ModelAlarms;
import art.servers.transactionsserver.model.configuration.ModelMessages;
import art.servers.transactionsserver.model.configuration.ModelProperties;
import art.servers.transactionsserver.model.gis.ModelConfigurationGeoline;
import art.servers.transactionsserver.model.gis.ModelExternalLayers;
import art.servers.transactionsserver.model.objects.ModelCrudObject;
import art.servers.transactionsserver.model.video.ModelVideo;
import art.servers.transactionsserver.model.vms.ModelVmsMessagesLibrary;
import art.servers.transactionsserver.model.vms.ModelVmsPictogramsLibrary;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class Model extends art.servers.Model {

    
    public ModelUsers modelUsers;
    public ModelSessions modelSessions;
    public ModelPermissions modelPermissions;
    public ModelAlarms modelAlarms;
    public ModelMessages modelMessages;
    public ModelProperties modelProperties;
    public ModelExternalLayers modelExternalLayers;
    public ModelConfigurationGeoline modelConfigurationGeoline;
    public ModelVmsMessagesLibrary modelVmsMessagesLibrary;
    public ModelVmsPictogramsLibrary modelVmsPictogramsLibrary;
    public ModelVideo modelVideo;
    public ModelCrudObject modelCrudObject;    
    public LoginBlockedManager loginBlockedManager;
    public ControllerLoginBlocker controllerLoginBlocker;
    public BlockingNotificationEmailSender blockingNotificationEmailSender;

    /**
     * Built from the first database entry of the configuration and handed to the sub-models that
     * take a persistence.
     */
    private Persistence persistence;
    
    
    /**
     * Order matters for the login-blocking objects, since each one is passed to the next; any
     * failure is printed, logged and rethrown, so startup stops.
     */
    public Model(Configuration configuration) throws Exception {
        super(configuration,null,User.class.getName(), UserInformation.class.getName());

        try {
            persistence = new PersistenceDatabase((PersistenceDatabaseParameters) Shared.configuration.database.get(0));
            modelUsers = new ModelUsers();
            modelSessions = new ModelSessions();
            modelPermissions = new ModelPermissions();
            modelAlarms = new ModelAlarms();
            modelMessages = new ModelMessages();
            modelProperties = new ModelProperties();
            modelConfigurationGeoline = new ModelConfigurationGeoline(persistence);
            modelExternalLayers = new ModelExternalLayers(persistence);
            modelVmsMessagesLibrary = new ModelVmsMessagesLibrary(persistence);
            modelVmsPictogramsLibrary = new ModelVmsPictogramsLibrary(persistence);
            modelVideo = new ModelVideo(persistence);
            modelCrudObject = new ModelCrudObject(persistence);
            blockingNotificationEmailSender = new BlockingNotificationEmailSender(configuration.lsmtp, ((art.servers.transactionsserver.configuration.Configuration)configuration).loginBlockedManager.lnotificationMail);
            loginBlockedManager = new LoginBlockedManager(((art.servers.transactionsserver.configuration.Configuration)configuration).loginBlockedManager, blockingNotificationEmailSender);
            controllerLoginBlocker = new ControllerLoginBlocker(((art.servers.transactionsserver.configuration.Configuration) configuration).loginBlockedManager,loginBlockedManager);
        } catch (Exception e) {
            e.printStackTrace();
            Shared.logger.saveAnnotation(this.getClass().getSimpleName(), e.getMessage());
            throw e;
        }
    }

    /**
     * The root user is looked up by the Licence-encrypted name "root", the same form readDevices
     * stores identifiers in; when it is absent nothing changes. Its configuration is replaced, not
     * merged, and its creation timestamp is set to configurationSymbolsTimestamp.
     */
    public void initializeRootUser() throws Exception {
        InteropParameters parameters = new InteropParameters();
        parameters.addParameter(new InteropParameter("language", Shared.configuration.general.language));
        InteropResponse response = modelPermissions.getPermissions(parameters);
        // The first value of the permissions response is taken as the full ListPermission.
        ListPermission lPermission = (ListPermission) response.getValue()[0];
        User user = (User) Shared.getModel().getDevice(Licence.encrypt("root"));
        if(user!=null){
            user.information.setCreationTimestamp(configurationSymbolsTimestamp);
            user.configuration = new UserConfiguration();
            user.getDeviceConfiguration().permissions = new UserPermission();
            List<PermissionFeature> lPermissionFeature = lPermission.permissionsFeature;
            user.getDeviceConfiguration().permissions.lPermissionFeature.addAll(lPermissionFeature);
            AlarmInformation[] aAlarm;
            try{
                response = modelAlarms.getAlarmsInformation(parameters);
                aAlarm = Arrays.copyOf(response.getValue(), response.getValue().length, AlarmInformation[].class);
            }catch(Exception e){
                String msg = "error getting alarms configuration";
                Shared.logger.saveAnnotation(this.getClass().getSimpleName(), String.format("%s: %s", msg, e.getMessage()));
                initializeAlarmsInformation();
            }finally{
                response = modelAlarms.getAlarmsInformation(parameters);
                aAlarm = Arrays.copyOf(response.getValue(), response.getValue().length, AlarmInformation[].class);
            }
            // The alarm list is rebuilt with one entry per alarm, copying its class, device
            // identifier and alarm name.
            user.getDeviceConfiguration().lalarmConfiguration = new ArrayList<>(); 
            for(AlarmInformation alarmInformation : aAlarm){
                UserAlarmConfiguration alarmUserConfiguration = new UserAlarmConfiguration();
                alarmUserConfiguration.clazz = alarmInformation.clazz;
                alarmUserConfiguration.deviceIdentifier = alarmInformation.deviceIdentifier;
                alarmUserConfiguration.alarmName = alarmInformation.alarmName;
                user.getDeviceConfiguration().lalarmConfiguration.add(alarmUserConfiguration);
            }
            updateDevice(user);
        }
    }

    /**
     * Does nothing when modelAlarms has not been built.
     */
    private void initializeAlarmsInformation() throws Exception{
        if(modelAlarms!=null){
            modelAlarms.generateAlarmsJson();
        }
    }

    /**
     * Clears and reloads the user list and map under the write lock, which is released only in the
     * final finally block. Database rows are filtered to the User type and their server address
     * and port fields are overwritten from the current listener settings. The JSON file in the
     * working directory is preferred over the one under data/. Each JSON entry has its identifier
     * and password passed through Licence.encrypt before the lookup, so a user already loaded from
     * the database is skipped; for example, an entry "admin" is added only if the encrypted form
     * of "admin" is not a key yet.
     */
    @Override
    public void readDevices() {
        mutexListDevices.lockWrite();
        try {
            this.ldevice.clear();
            mdevice.clear();
            if (Shared.controllerDatabase != null) {
                List<Device> ldevice = DevicePersistenceTimeless.getDevices(Shared.controllerDatabase.timeless_getObject(DevicePersistenceTimeless.class.getName(), "type = '"+User.class.getName()+"'"));
                for (Device device : ldevice) {
                    if(device instanceof User){
                        User user = (User) device;
                        user.information = (UserInformation) user.getDeviceInformation();
                        user.information.serverAddress = Shared.configuration.listener.address;
                        user.information.serverPort = Shared.configuration.listener.port;
                        user.information.serverAddressExternal = Shared.configuration.listener.addressExternal;
                        user.information.serverPortExternal = Shared.configuration.listener.portExternal;                        
                        this.ldevice.add(device);
                        mdevice.put(device.getIdentifier(), device);
                    }
                }
            }
            
        } catch (Exception e) {
            // A database failure is logged and the JSON merge still runs.
            e.printStackTrace();
            Shared.logger.saveAnnotation(Shared.getMessage("Database"), e.getMessage());
        }
        try{        
            UserInformation[] luserInformation = null;
            if(new File(Shared.getApplicationName()+".users.json").exists()){ 
                try{
                    luserInformation = Serialization.deserialize(UserInformation[].class, new File(Shared.getApplicationName()+".users.json"));
                } catch(Exception e){
                    // A file that fails to parse leaves luserInformation null, so no users are
                    // added from it.
                    Logger.getLogger(Model.class.getName()).log(Level.SEVERE, null, e);
                }
            }else if(new File("data/"+Shared.getApplicationName()+".users.json").exists()){  
                try{
                    luserInformation = Serialization.deserialize(UserInformation[].class, Resources.getResourceStream("data/"+Shared.getApplicationName()+".users.json"));
                } catch(Exception e){
                    Logger.getLogger(Model.class.getName()).log(Level.SEVERE, null, e);
                }
            }
            if(luserInformation!=null){
                for(UserInformation userInformation: luserInformation){
                    String password = Licence.encrypt(userInformation.password);
                    String identifier = Licence.encrypt(userInformation.getIdentifier());
                    if(!mdevice.containsKey(identifier)){
                        userInformation.setIdentifier(identifier);
                        userInformation.password = password;
                        addDevice(userInformation);
                    }
                }                
            }
        }catch(Exception e){
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            // Other failures during the merge are shown in a dialog with the stack trace.
            FlatDialog.showDialog(null, Shared.getMessage("Error"), e.getMessage() + "\n\n" + sw.toString(), true, (byte) 0);            
        }finally{
            mutexListDevices.releaseWrite();
        }
    }

    /**
     * addDevice takes no lock itself, so this method holds the write lock around the whole batch,
     * as readDevices does.
     */
    public void addDevices(UserInformation[] linformation) throws Exception {
        mutexListDevices.lockWrite();
        try{
            // The first failure stops the loop and is thrown to the caller, so later entries are not
            // added. The lock is still released.
            for (UserInformation information : linformation) {
                addDevice(information);
            }
        }finally{
            mutexListDevices.releaseWrite();
        }
    }

    /**
     * Must be called with the write lock held. A new identifier creates a User whose creation and
     * last-update timestamps are both now, fills the server address fields from the listener
     * settings, stores it in the timeless and historical database when a controller exists, and
     * adds it to the map and list. For a known identifier the information is replaced and stored
     * only when Serialization.equals reports a difference, so sending identical information writes
     * nothing.
     */
    private void addDevice(UserInformation information) throws Exception {
        User user = (User) mdevice.get(information.getIdentifier());
        long timestamp = System.currentTimeMillis();
        if (user == null) {
            user = new User(information.getIdentifier());
            user.information = information;
            user.information.setCreationTimestamp(timestamp);
            user.information.serverAddress = Shared.configuration.listener.address;
            user.information.serverPort = Shared.configuration.listener.port;
            user.information.serverAddressExternal = Shared.configuration.listener.addressExternal;
            user.information.serverPortExternal = Shared.configuration.listener.portExternal;
            user.setLastTimestampInformationUpdate(timestamp);
            if (Shared.controllerDatabase != null) {
                Shared.controllerDatabase.timeless_updateOrAddObject(new DevicePersistenceTimeless(user));
                Shared.controllerDatabase.historical_updateOrAddObject(new DevicePersistenceHistorical(user));
            }
            mdevice.put(user.getIdentifier(), user);
            ldevice.add(user);
        } else {
            if (!Serialization.equals(user.information, information)) {
                // The incoming information replaces the old one whole, including its creation
                // timestamp and server address fields.
                user.information = information;
                user.setLastTimestampInformationUpdate(timestamp);
                if (Shared.controllerDatabase != null) {
                    Shared.controllerDatabase.timeless_updateOrAddObject(new DevicePersistenceTimeless(user));
                    Shared.controllerDatabase.historical_updateOrAddObject(new DevicePersistenceHistorical(user));
                }
            }
        }
    }

    /**
     * Returns users updated after the timestamp or never updated. With timestamp 1000, users
     * updated at 1500 or 0 are returned and one updated at 900 is not. Names whose lookup throws,
     * including a missing user, are skipped without notice.
     */
    public User[] getDevices(String[] lusername, long timestamp) {
        List<User> luser = new ArrayList<>();
        for (String username : lusername) {
            try {
                User nextUser = (User) getDevice(username);
                if (nextUser.getLastTimestampUpdate() > timestamp || nextUser.getLastTimestampUpdate() == 0) {
                    luser.add(nextUser);
                }
            } catch (ServerException e) {
            } catch (Exception e) {
            }
        }
        return luser.toArray(new User[0]);
    }

    /**
     * Keeps users whose information has groupManager set; any failure is printed and gives an
     * empty list.
     */
    public List<User> getDevicesUserGenericGroup() {
        try {
            List<User> luser = Arrays.asList(getDevices());
            List<User> luserAdmin = luser.stream().filter(u -> u.getDeviceInformation().groupManager).collect(Collectors.toList());        
            return luserAdmin;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Logs a decryption failure and returns an empty string instead of throwing.
     */
    private String decryptUsername(String username) {
        try {
            return Licence.decrypt(username);
        } catch (Exception ex) {
            Logger.getLogger(Model.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }

    /**
     * Scans every timeless persistence for Application devices and keeps those whose last update
     * is strictly after the timestamp; rows without a device are skipped. A null timestamp fails
     * on unboxing and, like any other failure, is logged and thrown as a SerializationException
     * with the original message.
     */
    public Application[] getApplications(Long timestamp) throws SerializationException {
        try {
            List<Application> result = new ArrayList<>();
            for (Persistence persistence : Shared.controllerDatabase.getTimelessPersistance()) {
                List<DevicePersistenceTimeless> ldevicePersistenceTimeless = persistence.getObject(DevicePersistenceTimeless.class.getName(), "type = '"+Application.class.getName()+"'");
                for (DevicePersistenceTimeless devicePersistenceTimeless : ldevicePersistenceTimeless) {
                    Application device = (Application) devicePersistenceTimeless.device;
                    if (device != null && device.getLastTimestampUpdate() > timestamp) {
                        result.add(device);
                    }
                }
            }
            return result.toArray(new Application[0]);
        } catch (Exception e) {
            String msg = "error getting applications";
            Shared.logger.saveAnnotation(this.getClass().getSimpleName(), String.format("%s: %s", msg, e.getMessage()));        
            throw new SerializationException(e.getMessage());
        }
    }

}
