/*
 * Builds and serves the alarm catalogue for device types. generateAlarmsJson takes one template
 * device per type from getDeviceTypes, uses reflection on each template's alarms class to find
 * fields whose names start with "alarm", and writes one AlarmInformation per field to
 * data/<application>.alarms.json. getAlarmsInformation reads a resource at that same relative path
 * and translates each description into the client's language, so the file has to be generated
 * first. getAlarmsUserConfiguration looks up a user through the shared model and returns that
 * user's alarm configuration list, or an empty array on any failure.
 */
package art.servers.transactionsserver.model.alarms;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.deepblue.DeepblueSensor;
import art.library.model.devices.deepblue.DeepblueSensorAlarms;
import art.library.model.devices.geographicarea.GeographicArea;
import art.library.model.devices.geographicarea.GeographicAreaAlarms;
import art.library.model.devices.user.User;
import art.library.model.devices.user.UserAlarmConfiguration;
import art.library.model.devices.vehicle.Vehicle;
import art.library.model.devices.vehicle.VehicleAlarms;
import art.library.model.devices.vehicle.VehicleInformation;
import art.library.model.devices.vehicle.VehiclePosition;
import art.library.model.devices.vehicle.VehicleStatus;
import art.library.model.transactions.alarms.AlarmInformation;
import art.library.model.transactions.alarms.Alarms;
import art.library.utils.resources.Resources;
import art.servers.transactionsserver.Shared;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ModelAlarms
{

    public ModelAlarms() throws Exception
    {
    }

    /**
     * Builds three fixed vehicles with set positions. Their alarms differ: 0010000 has none set,
     * 0010001 gets alarm_simulated stamped with the current time in milliseconds, and 0010002 gets
     * alarm_offline and alarm_invalid, both with 0.
     */
    private List<Device> getDevicesSimulation()
    {
        List<Device> ldevice = new ArrayList<>();

        // Vehicle 0010000
        Vehicle v = new Vehicle("0010000");
        VehicleStatus status;
        VehicleInformation information;

        // v.status is assigned before the accessors are used, and the position is then written
        // through the object that getDeviceStatus returns.
        v.status = new VehicleStatus();
        status = v.getDeviceStatus();
        information = v.getDeviceInformation();
        status.position = new VehiclePosition();
        status.position.latitude = 41.54072683175860;
        status.position.longitude = 2.435527592897415;
        // The information coordinates copy the status position, so both describe the same point.
        information.latitude = status.position.latitude;
        information.longitude = status.position.longitude;
        information.ISSI = "0010000";
        information.group = "Police";
        information.type = "Vehicle";
        information.symbol = "Police car";
        information.mnemonic = information.ISSI;
        information.name = "Vehicle " + v.getIdentifier();
        ldevice.add(v);


        // Vehicle 0010001
        v = new Vehicle("0010001");
        v.status = new VehicleStatus();
        status = v.getDeviceStatus();
        information = v.getDeviceInformation();
        status.position = new VehiclePosition();
        status.position.latitude = 41.54072281657454;
        status.position.longitude = 2.4358856678009033;
        information.latitude = status.position.latitude;
        information.longitude = status.position.longitude;
        v.setAlarm("alarm_simulated", System.currentTimeMillis());
        information.ISSI = "0010001";
        information.group = "Police";
        information.type = "Vehicle";
        information.symbol = "Police car";
        information.mnemonic = information.ISSI;
        information.name = "Vehicle " + v.getIdentifier();
        ldevice.add(v);

        // Vehicle 0010002
        v = new Vehicle("0010002");
        v.status = new VehicleStatus();
        status = v.getDeviceStatus();
        information = v.getDeviceInformation();
        status.position = new VehiclePosition();
        status.position.latitude = 41.55;
        status.position.longitude = 2.45;
        information.latitude = status.position.latitude;
        information.longitude = status.position.longitude;
        // Unlike 0010001, this vehicle passes 0 rather than the current time as the second
        // argument to setAlarm.
        v.setAlarm("alarm_offline", 0);
        v.setAlarm("alarm_invalid", 0);
        information.ISSI = "0010002";
        information.group = "Ambulance";
        information.type = "Vehicle";
        information.symbol = "Police car";
        information.mnemonic = information.ISSI;
        information.name = "Vehicle " + v.getIdentifier();
        ldevice.add(v);

        return ldevice;
    }

    /**
     * getDeviceTypes: Get a list of devices with all their alarms.
     *
     * @return A list of devices with all their alarms.
     */
    public List<Device> getDeviceTypes()
    {
        DeepblueSensor deepblueSensor;
        GeographicArea geographicArea;
        Vehicle vehicle;
        // Each entry is an empty template. Only its alarms object is filled, because
        // generateAlarmsJson needs nothing else from it.
        List<Device> lDevice = new ArrayList<>();

        // Vehicle
        vehicle = new Vehicle();
        // generateAlarmsJson calls getClass() on the result of getDeviceAlarms(), so every
        // template sets its alarms object here.
        vehicle.alarms = new VehicleAlarms();
        lDevice.add(vehicle);

        // Geographic area
        geographicArea = new GeographicArea();
        geographicArea.alarms = new GeographicAreaAlarms();
        lDevice.add(geographicArea);

        // Deepblue sensor
        deepblueSensor = new DeepblueSensor();
        deepblueSensor.alarms = new DeepblueSensorAlarms();
        lDevice.add(deepblueSensor);

        return lDevice;
    }

    /**
     * generateAlarmsJson: Generate json file with all the alarms.
     *
     * @throws Exception Error generating the alarm json file.
     */
    public void generateAlarmsJson() throws Exception
    {
        List<AlarmInformation> lAlarmInformation = new ArrayList<>();
        List<Device> ldevice;

        ldevice = getDeviceTypes();
        for(Device device : ldevice)
        {
            // A fresh list for each device keeps the fields of one type from being repeated under
            // the next type.
            List<Field> lfield = new ArrayList<>();
            Alarms.getFields(device.getDeviceAlarms().getClass().getName(), lfield);
            for(Field field : lfield)
            {
                // Only fields whose names begin with "alarm" become entries. For example, a field
                // alarm_x on the alarms class gives an entry with clazz set to the device's class
                // name, and with both alarmName and description set to "alarm_x".
                if(field.getName().startsWith("alarm"))
                {
                    AlarmInformation alarm = new AlarmInformation();
                    alarm.clazz = device.getClassName();
                    alarm.alarmName = field.getName();
                    // The description starts out as the field name. getAlarmsInformation later
                    // uses it as the message key for translation.
                    alarm.description = field.getName();
                    lAlarmInformation.add(alarm);
                }
            }
        }
        // The path uses data/ plus the application name so that getAlarmsInformation can find the
        // file. Any exception from serialize goes to the caller.
        Serialization.serialize(lAlarmInformation, new File("data/" + Shared.getApplicationName() + ".alarms.json"));
    }

    /**
     * getAlarmsInformation: Get all the alarm information.
     *
     * @param parameters { "language": <client language> }
     * @return A list of AlarmInformation Objects.
     * @throws SerializationException Error getting the alarm information.
     */
    public InteropResponse getAlarmsInformation(InteropParameters parameters) throws SerializationException
    {
        // If the client sent no language, the value is null and is passed to getMessage unchanged.
        String language = (String)parameters.getParameterValue("language");

        try
        {
            // Any failure, such as a missing resource or unreadable JSON, is logged and rethrown
            // as SerializationException carrying the original message.
            AlarmInformation aAlarm[] = Serialization.deserialize(AlarmInformation[].class, Resources.getResourceStream("data/" + Shared.getApplicationName() + ".alarms.json"));
            for(AlarmInformation alarm : aAlarm)
                alarm.description = Shared.configuration.getMessage(language, alarm.description);

            Shared.logger.saveAnnotation(getClass().getSimpleName(), Shared.configuration.getMessage("Read alarms"));
            return new InteropResponse(aAlarm);
        }
        catch(Exception e)
        {
            String msg = "error getting alarms";
            Shared.logger.saveAnnotation(getClass().getSimpleName(), String.format("%s: %s", msg, e.getMessage()));
            throw new SerializationException(e.getMessage());
        }
    }

    /**
     * getAlarmsUserConfiguration : Get the user configuration.
     *
     * @param parameters
     * @return
     * @throws art.library.interop.serialization.SerializationException
     */
    public InteropResponse getAlarmsUserConfiguration(InteropParameters parameters) throws SerializationException
    {
        String[] lusername;
        String language = (String)parameters.getParameterValue("language");

        try
        {
            long timestamp = 0;
            // A username given as a parameter takes priority. Only when it is absent is the body
            // read as a string array and its first element used. An empty array throws and ends in
            // the empty response below.
            String username = (String)parameters.getParameterValue("username");
            if(username == null)
            {
                lusername = (String[])parameters.getBodyContentValue(String[].class);
                username = lusername[0];
            }

            // A timestamp that is not numeric throws NumberFormatException, which also leads to
            // the empty response.
            if(parameters.hasParameter("timestamp"))
                timestamp = Long.parseLong((String)parameters.getParameterValue("timestamp"));

            // Get alarm configuration
            // Takes the first device found for this username. A timestamp of 0 is used when none
            // is given.
            User user = Shared.getModel().getDevices(new String[]{username}, timestamp)[0];
            // If the user has no configuration, or the list is null, the exception that follows is
            // caught and an empty array is returned.
            List<UserAlarmConfiguration> lalarmConfiguration = user.getDeviceConfiguration().lalarmConfiguration;
            return new InteropResponse(lalarmConfiguration.toArray(new UserAlarmConfiguration[lalarmConfiguration.size()]));
        }
        catch(Exception e)
        {
            // There is no user alarm configuration information. Send empty information.
            return new InteropResponse(new UserAlarmConfiguration[0]);
        }
    }
}
