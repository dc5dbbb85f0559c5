/*
 * Answers two permission queries for the transactions server. One loads the application's
 * permission catalogue from a JSON resource and translates its texts into the requested language.
 * The other merges the stored permissions of a list of users into one deduplicated, sorted
 * UserPermission. Both reach configuration, logging and the device model through Shared and wrap
 * their result in an InteropResponse.
 */
package art.servers.transactionsserver.model.access;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.user.User;
import art.library.model.devices.user.UserPermission;
import art.library.model.transactions.permissions.ListPermission;
import art.library.model.transactions.permissions.PermissionDevice;
import art.library.model.transactions.permissions.PermissionDeviceFeature;
import art.library.model.transactions.permissions.PermissionFeature;
import art.library.utils.resources.Resources;
import art.servers.transactionsserver.Shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ModelPermissions {

    public ModelPermissions() throws Exception {
    }
    
    /**
     * Deserializes the catalogue named after the application from the data resources. It then
     * treats each feature's group and description, and each device feature's description, as
     * message keys and replaces them with the text for the requested language. A null catalogue is
     * returned without translation. Any failure is logged as an annotation and rethrown as a
     * SerializationException carrying only the original message.
     */
    public InteropResponse getPermissions(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        try {
            ListPermission listPermission = (ListPermission) Serialization.deserialize(ListPermission.class.getName(), Resources.getResourceStream("data/" + Shared.getApplicationName() + ".permissions.json"));
            if (listPermission != null) {
                listPermission.permissionsFeature.forEach(t -> {
                    // The group itself stays unchanged and its translation goes into
                    // groupDescription, while description is overwritten by the translation of its
                    // own value.
                    t.groupDescription = Shared.configuration.getMessage(language, t.group);
                    t.description = Shared.configuration.getMessage(language, t.description);
                });

                listPermission.permissionsDeviceFeature.forEach(t -> t.description = Shared.configuration.getMessage(language, t.description));
            }

            Shared.logger.saveAnnotation(this.getClass().getSimpleName(), "READ PERMISSIONS");

            return new InteropResponse(listPermission);
        } catch (Exception e) {
            String msg = "error getting permissions";
            Shared.logger.saveAnnotation(this.getClass().getSimpleName(), String.format("%s: %s", msg, e.getMessage()));
            throw new SerializationException(e.getMessage());
        }
    }

    /**
     * The body is an array of usernames, and the optional timestamp parameter is passed to the
     * model's device lookup. The result is the union of the permission lists of all users found,
     * with each list sorted.
     */
    public InteropResponse getUserPermission(InteropParameters parameters) throws SerializationException, Exception {
        String language = (String) parameters.getParameterValue("language");

        String[] lusername = (String[]) parameters.getBodyContentValue(String[].class);
        long timestamp = 0;
        // The timestamp defaults to 0 when absent; a value that is not a decimal long throws
        // NumberFormatException out of this method.
        if (parameters.hasParameter("timestamp")) {
            timestamp = Long.parseLong((String) parameters.getParameterValue("timestamp"));
        }
        UserPermission result = new UserPermission();

        // Sets drop a permission granted to several users, relying on the equals and hashCode of
        // the permission types.
        Set<PermissionFeature> sPermissionFeature = new HashSet<>();
        Set<PermissionDevice> sPermissionDeviceRead = new HashSet<>();
        Set<PermissionDevice> sPermissionDeviceWrite = new HashSet<>();
        Set<PermissionDeviceFeature> sPermissionDeviceFeature = new HashSet<>();

        User[] luser = Shared.getModel().getDevices(lusername, timestamp);
        // When the timestamped lookup returns a different number of users than were asked for, the
        // lookup is repeated with timestamp 0 and that result replaces the first one.
        if (lusername.length != luser.length || luser == null) {
            if (luser != null) {
                luser = Shared.getModel().getDevices(lusername, 0);
            }
        }
        for (User user : luser) {
            // Users without configuration or without permissions add nothing, so a request with no
            // such data yields four empty lists.
            if (user.configuration != null && user.getDeviceConfiguration().permissions != null) {
                sPermissionFeature.addAll(user.getDeviceConfiguration().permissions.lPermissionFeature);
                sPermissionDeviceRead.addAll(user.getDeviceConfiguration().permissions.lPermissionDeviceRead);
                sPermissionDeviceWrite.addAll(user.getDeviceConfiguration().permissions.lPermissionDeviceWrite);
                sPermissionDeviceFeature.addAll(user.getDeviceConfiguration().permissions.lPermissionDeviceFeature);
            }
        }
        result.lPermissionFeature = new ArrayList(sPermissionFeature);
        result.lPermissionDeviceRead = new ArrayList(sPermissionDeviceRead);
        result.lPermissionDeviceWrite = new ArrayList(sPermissionDeviceWrite);
        result.lPermissionDeviceFeature = new ArrayList(sPermissionDeviceFeature);

        // Features sort by their natural order and device read/write lists by device. Device
        // features sort by device and name joined as one string, e.g. device "A1" with name "x"
        // sorts under "A1x".
        Collections.sort(result.lPermissionFeature);
        Collections.sort(result.lPermissionDeviceRead, (o1, o2) -> ((PermissionDevice) o1).device.compareTo(((PermissionDevice) o2).device));
        Collections.sort(result.lPermissionDeviceWrite, (o1, o2) -> ((PermissionDevice) o1).device.compareTo(((PermissionDevice) o2).device));
        Collections.sort(result.lPermissionDeviceFeature, (o1, o2) -> ((((PermissionDeviceFeature) o1).device + ((PermissionDeviceFeature) o1).name).compareTo(((PermissionDeviceFeature) o2).device + ((PermissionDeviceFeature) o2).name)));
        return new InteropResponse(result);
    }
}
