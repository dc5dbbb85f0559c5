/*
 * Runs the login lifecycle of a session: starting it, adding and removing users, ending it and
 * refreshing its configuration. startSession builds a new Session, stores it in the parameters
 * under "session" and delegates to addUsersSession. That method checks each submitted credential
 * against the stored user, records the attempt as an action, refreshes permissions, role, web
 * properties and alarms, and issues a random token. Usernames and passwords are compared in
 * Licence-encrypted form; callers marked as not secure send plain text, which is encrypted before
 * the check and whose usernames are decrypted again in the reply. Logout paths record one "log
 * out" action per user through the shared model.
 */
package art.servers.transactionsserver.model.access;

import art.library.interop.InteropParameter;
import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.DeviceActionResult;
import art.library.model.devices.DevicePersistenceAction;
import art.library.model.devices.user.User;
import art.library.model.devices.user.UserAlarmConfiguration;
import art.library.model.devices.user.UserIdentification;
import art.library.model.devices.user.UserInformation;
import art.library.model.devices.user.UserPermission;
import art.library.model.devices.user.UserPrivileges;
import art.library.model.devices.user.UserProperties;
import art.library.model.transactions.sessions.Session;
import art.library.model.transactions.sessions.SessionConfiguration;
import art.library.model.transactions.sessions.SessionIdentification;
import art.library.model.transactions.sessions.SessionWebProperties;
import art.library.utils.licence.Licence;
import art.servers.transactionsserver.Shared;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ModelSessions {

    /**
     * Single SecureRandom for all tokens; each token is two random longs in hex, giving at most 32
     * hex characters.
     */
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    public ModelSessions() throws Exception {
    }

    /**
     * Runs root initialisation and then the session creation. A SerializationException whose
     * message is exactly "invalid user" or "invalid password" is replaced by one localised message
     * covering both, so the reply does not show which check failed. Any other error is localised
     * from its own message.
     */
    public InteropResponse startSession(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            System.out.println("1.Model.StartSession: " + language);
            // Runs before the session is built, so a root login is checked only after the model
            // has been asked to initialise the root user.
            createRootUserIfExistsInParameters(parameters);
            System.out.println("2.Model.StartSession: " + language);
            
            InteropResponse response = createSessionAndAddUsersIntoIt(parameters);
            System.out.println("3.Model.StartSession: " + language);
            
            return response;

        } catch (SerializationException exception) {
            exception.printStackTrace();

            String errorMessage = exception.getMessage();

            if (errorMessage.equals("invalid user") || errorMessage.equals("invalid password")) {
                throw new SerializationException(Shared.getMessage(language, "The provided user or password are not valid"));
            } else {
                throw new SerializationException(Shared.getMessage(language, exception.getMessage()));
            }
        } catch (Exception exception) {
            exception.printStackTrace();

            throw new SerializationException(Shared.getMessage(language, exception.getMessage()));
        }
    }

    private void createRootUserIfExistsInParameters(InteropParameters parameters) throws Exception {
        UserIdentification[] luserIdentification = (UserIdentification[]) parameters.getBodyContentValue(UserIdentification[].class);

        // Body usernames are in encrypted form, so the literal "root" is encrypted with Licence
        // before the search; indexOf gives -1 when no entry matches.
        int indexRootIdentification = Arrays.stream(luserIdentification).map(o -> o.username).collect(Collectors.toList()).indexOf(Licence.encrypt("root"));

        /* If root user is one of the users, initialize the root user. */
        if (indexRootIdentification >= 0) {
            Shared.getModel().initializeRootUser();
        }
    }

    private InteropResponse createSessionAndAddUsersIntoIt(InteropParameters parameters) throws SerializationException {
        System.out.println("1.Model.createSessionAndAddUsersIntoIt: " + parameters);
        Session session = new Session();
        System.out.println("2.Model.createSessionAndAddUsersIntoIt: " + parameters);
        // Uses the caller's identification when given, otherwise an empty SessionIdentification.
        // The session travels on in the same parameters under "session", which is where
        // addUsersSession reads it back.
        session.identification = parameters.hasParameter("identification") ? (SessionIdentification) parameters.getParameterValue("identification") : new SessionIdentification();
        System.out.println("3.Model.createSessionAndAddUsersIntoIt: " + parameters);
        parameters.addParameter("session", session);
        System.out.println("4.Model.createSessionAndAddUsersIntoIt: " + parameters);
        InteropResponse response = addUsersSession(parameters);
        System.out.println("5.Model.createSessionAndAddUsersIntoIt: " + parameters);
        return response;
    }

    /**
     * Validates every identification in the body against the stored users, refreshes the session
     * configuration and assigns a new token, returning the session. The first body entry's
     * username is taken as the acting user, so an empty body fails there and is rethrown as a
     * SerializationException. secureUser defaults to true when absent. Otherwise Boolean.valueOf
     * makes it true only for "true" in any letter case, and false for anything else.
     */
    public InteropResponse addUsersSession(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            System.out.println("1.Model.AddUsersSession: " + language);
            String computerAction = (String) parameters.getParameterValue("computer");
            System.out.println("2.Model.AddUsersSession: " + computerAction);
            Session session = (Session) parameters.getParameterValue("session");
            System.out.println("3.Model.AddUsersSession: " + session);
            UserIdentification[] luserIdentification = (UserIdentification[]) parameters.getBodyContentValue(UserIdentification[].class);
            System.out.println("4.Model.AddUsersSession: " + luserIdentification.length);
            String usernameAction = luserIdentification[0].username;
            System.out.println("5.Model.AddUsersSession: " + usernameAction);
            boolean secureUser = parameters.hasParameter("secureUser") ? Boolean.valueOf((String) parameters.getParameterValue("secureUser")) : true;
            System.out.println("6.Model.AddUsersSession: " + secureUser);

            // Throws before any configuration or token work if a user is rejected or blocked, so a
            // failed login returns no session.
            session = checkSessionAndAddAllowedUsers(session, luserIdentification, secureUser, usernameAction, computerAction);
            System.out.println("7.Model.AddUsersSession: " + parameters);

            updateSessionConfiguration(session);
            System.out.println("8.Model.AddUsersSession: " + parameters);

            // The token is set after the configuration refresh, and each call replaces any token
            // the session already had.
            session.token = Long.toHexString(TOKEN_RANDOM.nextLong()) + Long.toHexString(TOKEN_RANDOM.nextLong());
            System.out.println("9.Model.AddUsersSession: " + parameters);
            // For non-secure callers the usernames were encrypted in place during validation, so
            // they are decrypted here for the reply. This covers every entry in the session list,
            // generic users included, while passwords are left as they are.
            if (!secureUser) {
                for (UserIdentification userIdentification : session.identification.luser) {
                    userIdentification.username = Licence.decrypt(userIdentification.username);
                }
            }
            System.out.println("10.Model.AddUsersSession: " + parameters);
            return new InteropResponse(session);

        } catch (SerializationException e) {
            e.printStackTrace();

            throw new SerializationException(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();

            throw new SerializationException(e.getMessage());
        }
    }

    /**
     * Reads usernames from a JSON array in body-content. For each one it records a logout action
     * and removes that name from the session. It then refreshes the configuration of whatever
     * users remain.
     */
    public InteropResponse removeUsersSession(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            String usernameAction = (String) parameters.getParameterValue("username");
            String computerAction = (String) parameters.getParameterValue("computer");
            Session session = (Session) parameters.getParameterValue("session");
            String bodyContent = (String) parameters.getParameterValue("body-content");

            String[] lusername = Serialization.deserialize(String[].class, bodyContent);
            for (String username : lusername) {
                User userAction = new User();
                userAction.information = new UserInformation();
                // Names may arrive encrypted or plain; if decryption throws, the raw value is used
                // as the action's identifier.
                try {
                    userAction.information.setIdentifier(Licence.decrypt(username));
                } catch (Exception e) {
                    userAction.information.setIdentifier(username);
                }

                Session sessionAction = new Session();
                sessionAction.identification = session.identification;
                sessionAction.token = session.token;
                sessionAction.role = session.role;

                DeviceAction action = new DeviceAction(userAction, parameters);
                DeviceActionResult actionResult = new DeviceActionResult((byte) 1, Shared.getMessage("log out"));
                action.setResult(actionResult);
                Shared.model.addAction(action);

                // Removal uses the name exactly as sent, not the decrypted form used for the
                // action.
                session.removeUserIdentification(username);
            }
            updateSessionConfiguration(session);
            return new InteropResponse(session);

        } catch (SerializationException e) {
            throw new SerializationException(e.getMessage());
        }
    }

    /**
     * Takes the usernames from the identification parameter, decrypting each stored name, or, when
     * that parameter is absent, from a JSON array in body-content with a fresh identification. It
     * stamps the end time on that identification and records one logout action per name. It
     * returns true once all actions are added.
     */
    public InteropResponse endSession(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        String[] lusername;
        SessionIdentification identification = (SessionIdentification) parameters.getParameterValue("identification");
        if (identification == null) {
            lusername = Serialization.deserialize(String[].class, (String) parameters.getParameterValue("body-content"));
            identification = new SessionIdentification();
        } else {
            lusername = new String[identification.luser.size()];
            for (int i = 0; i < lusername.length; i++) {
                try {
                    // A name that fails to decrypt is kept as stored and the error is logged at
                    // SEVERE, so one bad entry does not stop the logout.
                    lusername[i] = Licence.decrypt(identification.luser.get(i).username);
                } catch (Exception ex) {
                    lusername[i] = identification.luser.get(i).username;
                    Logger.getLogger(ModelSessions.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // The end time is set on the caller's identification object when one was given, so that
        // object is changed as a side effect.
        identification.timestampEnd = System.currentTimeMillis();

        String usernameAction = parameters.getParameterValue("username") != null ? (String) parameters.getParameterValue("username") : lusername[0];
        String computerAction = (String) parameters.getParameterValue("computer");

        Session session = new Session();

        for (String username : lusername) {
            User userAction = new User();
            userAction.information = new UserInformation();
            try {
                userAction.information.setIdentifier(Licence.decrypt(username));
            } catch (Exception e) {
                userAction.information.setIdentifier(username);
            }

            Session sessionAction = new Session();
            sessionAction.identification = session.identification;
            sessionAction.token = session.token;
            sessionAction.role = session.role;

            DeviceAction action = new DeviceAction(userAction, parameters);
            DeviceActionResult actionResult = new DeviceActionResult((byte) 1, Shared.getMessage("log out"));
            action.setResult(actionResult);
            Shared.model.addAction(action);
        }

        return new InteropResponse(true);
    }

    /**
     * Does nothing and returns false when the session has no users. Otherwise it creates a missing
     * configuration, then refreshes permissions, role, web properties and alarms in that order.
     * Only a new configuration or changed permissions make it return true. A failed web-properties
     * lookup throws out of here, after permissions and role have already been updated.
     */
    public boolean updateSessionConfiguration(Session session) throws SerializationException {
        boolean updated = false;
        if (session.identification.luser.size() > 0) {
            if (session.configuration == null) {
                session.configuration = new SessionConfiguration();
                updated = true;
            }
            updated = updateSessionPermissions(session, updated);
            updateSessionRole(session);
            updateSessionWebProperties(session);
            updateSessionAlarms(session);
        }
        return updated;
    }

    /**
     * Asks ModelPermissions.getUserPermission for the merged permissions of the session's
     * usernames, passing the configuration's timestamp to its device lookup. The permissions and
     * the timestamp, reset to now, are replaced only when the two objects differ under
     * Serialization.equals. Otherwise the incoming updated flag is returned unchanged.
     */
    private boolean updateSessionPermissions(Session session, boolean updated) throws SerializationException {
        try {
            InteropParameters parametersGetUserPermission = new InteropParameters();
            parametersGetUserPermission.addParameter(new InteropParameter("language", Shared.configuration.general.language));
            parametersGetUserPermission.addBodycontent(session.getUsernames());
            parametersGetUserPermission.addParameter(new InteropParameter("timestamp", String.valueOf(session.configuration.timestamp)));
            InteropResponse response = Shared.getModel().modelPermissions.getUserPermission(parametersGetUserPermission);

            UserPermission newPermissions = (UserPermission) response.getValue()[0];

            if (!Serialization.equals(session.configuration.permissions, newPermissions)) {
                session.configuration.permissions = newPermissions;
                session.configuration.timestamp = System.currentTimeMillis();
                updated = true;
            }
        } catch (Exception ex) {
            // Errors are only logged; the session keeps its previous permissions
            Logger.getLogger(ModelSessions.class.getName()).log(Level.INFO, "", ex);
        }
        return updated;
    }

    /**
     * Picks the highest role among the session's users, ranking Administrator above Write above
     * Read. Null or unrecognised roles are skipped, and with no recognised role the session role
     * is the empty string. Example: users with Read, then Write, then Read give Write, because the
     * later Read cannot override Write.
     */
    private void updateSessionRole(Session session) throws SerializationException {

        String role = "";
        for (UserIdentification userIdentification : session.identification.luser) {
            if (userIdentification.role != null) {
                // If Administrator => Administrator
                if (userIdentification.role.equals("Administrator")) {
                    role = userIdentification.role;
                } // If Write and role is not Administrator => Write
                else if (userIdentification.role.equals("Write") && !role.equals("Administrator")) {
                    role = userIdentification.role;
                } // If Read and role is not Administrator or Write => Read
                else if (userIdentification.role.equals("Read") && !role.equals("Administrator") && !role.equals("Write")) {
                    role = userIdentification.role;
                }
            }

        }
        session.role = role;
    }

    /**
     * Replaces the session's alarm list with the configurations returned for its usernames.
     * Copying into a UserAlarmConfiguration array gives the list its element type. On any error
     * the trace is printed and the previous list stays.
     */
    private void updateSessionAlarms(Session session) throws SerializationException {
        try {
            InteropParameters parametersGetUserPermission = new InteropParameters();
            parametersGetUserPermission.addParameter(new InteropParameter("language", Shared.configuration.general.language));
            parametersGetUserPermission.addBodycontent(session.getUsernames());
            InteropResponse response = Shared.getModel().modelAlarms.getAlarmsUserConfiguration(parametersGetUserPermission);

            session.configuration.lalarmConfiguration = Arrays.asList(Arrays.copyOf(response.getValue(), response.getValue().length, UserAlarmConfiguration[].class));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the identifications in order and stops at the first failure. A user is accepted only
     * when the stored name matches, the stored alarms do not have a positive alarm_disabled value,
     * and the password matches. resultType 1 means accepted and 2 rejected. Each attempt is
     * recorded as an action before the blocked-address and blocked-user checks run. Any exception
     * reports a failed attempt to the login blocker and is rethrown with the last result message.
     */
    private Session checkSessionAndAddAllowedUsers(Session session, UserIdentification[] usersIdentification, boolean secureUser, String usernameAction, String computerAction) throws SerializationException {
        String resultMessage = "invalid user";

        try {
            System.out.println("1.Model.checkSessionAndAddAllowedUsers: " + usernameAction);
            byte resultType = 2;
            for (UserIdentification userIdentification : usersIdentification) {
                // Plain values from non-secure callers are encrypted in place, so the comparison
                // below is between encrypted strings and the caller's array now holds encrypted
                // values.
                if (!secureUser) {
                    userIdentification.username = Licence.encrypt(userIdentification.username);
                    userIdentification.password = Licence.encrypt(userIdentification.password);
                }
                User user = new User(userIdentification.username);
                user.username = userIdentification.username;
                user.getDeviceInformation().password = userIdentification.password;

                // Look up the stored user
                User nextUser = (User) Shared.getModel().getDevice(user.getIdentifier());

                // A positive alarm_disabled count rejects the account with "invalid user", the
                // same message as an unknown name.
                if (user.username.equals(nextUser.username)) {
                    resultType = 1;

                    if (nextUser.alarms != null && nextUser.alarms.alarm_disabled > 0) {
                        resultMessage = "invalid user";
                        resultType = 2;
                    }
                    // User password is correct
                    else if (user.getDeviceInformation().password.equals(nextUser.getDeviceInformation().password)) {
                        // Copies group, name and role from the stored user, and the console from
                        // the session, onto the caller's identification before adding it to the
                        // session.
                        userIdentification.group = nextUser.information.group;
                        userIdentification.name = nextUser.information.name;
                        userIdentification.role = nextUser.getDeviceInformation().role;
                        userIdentification.console = session.identification.console;
                        userIdentification.timestampStart = System.currentTimeMillis();
                        session.addUserIdentification(userIdentification);
                        resultMessage = "log in";
                    } else {
                        resultMessage = "invalid password";
                        resultType = 2;
                    }
                }
                System.out.println("2.Model.checkSessionAndAddAllowedUsers: " + resultType);
                addActionCheckSessionAndAddAllowedUsers(user, session, computerAction, resultMessage, resultType);

                System.out.println("3.Model.checkSessionAndAddAllowedUsers: " + resultType);
                // The blocked address is checked before the blocked user, so the address message
                // is the one reported when both apply.
                if (resultType != 1) {
                    throw new SerializationException(resultMessage);
                } else if (Shared.getModel().loginBlockedManager.isAddressLoginBlocked(computerAction)) {
                    resultMessage = "blocked address";
                    throw new SerializationException(resultMessage);
                } else if (Shared.getModel().loginBlockedManager.isUserBlocked(user.username)) {
                    resultMessage = "blocked user";
                    throw new SerializationException(resultMessage);
                }
            }
            System.out.println("4.Model.checkSessionAndAddAllowedUsers: " + resultType);
            // Generic group users are added only after every submitted user has passed all checks.
            addUsersGenericIntoSession(session, Shared.getModel().getDevicesUserGenericGroup());

            System.out.println("5.Model.checkSessionAndAddAllowedUsers: " + resultType);
            return session;

        } catch (Exception exception) {
            try {
                exception.printStackTrace();
                // The failed attempt is reported with the submitted identifications, the computer
                // and the session start time. If that report itself throws, the same result
                // message is still rethrown, this time wrapping the blocker's exception.
                Shared.getModel().loginBlockedManager.addFailedLoginAttempt(usersIdentification, computerAction, session.identification.timestampStart);
                throw new SerializationException(resultMessage, exception);
            } catch (Exception exceptionLoginBlockedManager) {
                exceptionLoginBlockedManager.printStackTrace();
                throw new SerializationException(resultMessage, exceptionLoginBlockedManager);
            }
        }
    }

    /**
     * Builds the action for a login attempt. Its identifier is the decrypted username, and its
     * parameters are the computer and the localised operation text. resultType becomes the result
     * code and the localised message the result text, and the action is added to the shared model.
     * Errors are printed and rethrown, which sends the login check into its failure path.
     */
    private void addActionCheckSessionAndAddAllowedUsers(User user, Session session, String computerAction, String resultMessage, byte resultType) throws Exception {
        try {
            System.out.println("1.AddActionUser: " + computerAction + " - " + user + " - " + resultMessage + " - " + resultType + " - " + session);
            User userAction = new User();
            userAction.information = new UserInformation();
            userAction.information.setIdentifier(Licence.decrypt(user.username));

            Session sessionAction = new Session();
            sessionAction.identification = session.identification;
            sessionAction.token = session.token;
            sessionAction.role = session.role;

            System.out.println("2.AddActionUser: " + computerAction + " - " + user + " - " + resultMessage + " - " + resultType + " - " + session);
            InteropParameters parameters = new InteropParameters();
            parameters.addParameter("username", Licence.decrypt(user.username));
            parameters.addParameter("computer", computerAction);
            parameters.addParameter("operation", Shared.getMessage(resultMessage));

            DeviceAction action = new DeviceAction(userAction, parameters);

            System.out.println("3.AddActionUser: " + computerAction + " - " + user + " - " + resultMessage + " - " + resultType + " - " + session);
            DeviceActionResult actionResult = new DeviceActionResult(resultType, Shared.getMessage(resultMessage));
            System.out.println("4.AddActionUser: " + computerAction + " - " + user + " - " + resultMessage + " - " + resultType + " - " + session);
            action.setResult(actionResult);
            System.out.println("5.AddActionUser: " + computerAction + " - " + user + " - " + resultMessage + " - " + resultType + " - " + session);

            new DevicePersistenceAction(action);

            System.out.println("6.AddActionUser: " + computerAction + " - " + user + " - " + resultMessage + " - " + resultType + " - " + session);
            Shared.model.addAction(action);

            System.out.println("7.AddActionUser: " + computerAction + " - " + user + " - " + resultMessage + " - " + resultType + " - " + session);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Generic identifications are gathered in a separate list and appended after the scan, so the
     * session's user list is not changed while it is being iterated. Errors are printed and leave
     * the session without the generic users gathered so far.
     */
    public void addUsersGenericIntoSession(Session session, List<User> luserGeneric) {
        try {
            List<UserIdentification> luserIdentificationGeneric = new ArrayList<>();
            for (User userGeneric : luserGeneric) {
                addUserGenericIntoSession(session, userGeneric, luserIdentificationGeneric);
            }
            session.identification.luser.addAll(luserIdentificationGeneric);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the generic user at most once, when it is a group manager and some session user is in
     * its group. A generic user that is not a group manager is not added. Errors, such as a
     * session user with a null group, only print a message and stop the scan.
     */
    private void addUserGenericIntoSession(Session session, User userGeneric, List<UserIdentification> luserIdentificationGeneric) {
        boolean foundUserGeneric = false;
        try {
            Iterator<UserIdentification> iterator = session.identification.luser.iterator();

            while (!foundUserGeneric && iterator.hasNext()) {
                UserIdentification nextUserIdentification = iterator.next();

                if (nextUserIdentification.group.equals(userGeneric.getDeviceInformation().group)) {
                    if (userGeneric.getDeviceInformation().groupManager) {
                        foundUserGeneric = true;
                        luserIdentificationGeneric.add(new UserIdentification(userGeneric.getDeviceInformation().group, userGeneric.username, userGeneric.getDeviceInformation().password));
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(Shared.getMessage("It was not possible to add this user generic"));
        }
    }

    /**
     * Sets the session web properties from the properties of the first user
     * of the session.
     *
     * @param session
     */
    private void updateSessionWebProperties(Session session) throws SerializationException {
        if (session.configuration == null) {
            session.configuration = new SessionConfiguration();
        }
        SessionWebProperties sessionWebProperties = new SessionWebProperties();
        sessionWebProperties.userPrivileges = new UserPrivileges();

        // Looks up the session's users with timestamp 0 and uses only the first one returned. When
        // none are found, a SerializationException is thrown.
        User[] luser = Shared.getModel().getDevices(session.getUsernames(), 0);
        if (luser.length > 0) {
            User user = luser[0];

            UserProperties properties = user.getDeviceInformation().properties;

            // A user without properties leaves the session's web properties null.
            session.configuration.sessionWebProperties = getSessionWebPropertiesFrom(properties);
        } else {
            throw new SerializationException("");
        }

    }

    /**
     * Builds the session web properties from the given user properties.
     *
     * @param properties
     * @return the session web properties, or null if properties is null
     */
    private SessionWebProperties getSessionWebPropertiesFrom(UserProperties properties) {
        // Null alarm or weather-notification lists become empty arrays, so readers of the result
        // get an array in both cases. The display list and privileges are shared by reference with
        // the user's properties.
        if (properties == null) {
            return null;
        }
        SessionWebProperties sessionWebProperties = new SessionWebProperties();

        if (properties.alarms == null) {
            sessionWebProperties.alarms = new String[0];
        } else {
            sessionWebProperties.alarms = properties.alarms.toArray(new String[0]);
        }
        if (properties.weatherNotifications == null) {
            sessionWebProperties.weatherNotifcations = new String[0];
        } else {
            sessionWebProperties.weatherNotifcations = properties.weatherNotifications.toArray(new String[0]);
        }
        sessionWebProperties.userDisplayList = properties.userDisplayList;
        sessionWebProperties.userPrivileges = properties.userPrivileges;
        return sessionWebProperties;
    }

}
