// Stand-in for the maker's library (not served by any registry): a vehicle device with its position and alarms.
package art.library.model.devices.vehicle;

import art.library.model.devices.Device;

import java.lang.reflect.Field;

public class Vehicle extends Device {

    public VehicleInformation information;
    public VehicleStatus status;
    public VehicleAlarms alarms;

    public Vehicle() {
    }

    public Vehicle(String identifier) {
        information = new VehicleInformation();
        information.identifier = identifier;
        alarms = new VehicleAlarms();
    }

    @Override
    public VehicleInformation getDeviceInformation() {
        return information;
    }

    public VehicleStatus getDeviceStatus() {
        return status;
    }

    /** Sets the long field {@code name} of {@link #alarms} to {@code timestamp}; an unknown name changes nothing. */
    public void setAlarm(String name, long timestamp) {
        if (name == null) {
            return;
        }
        if (alarms == null) {
            alarms = new VehicleAlarms();
        }
        try {
            Field field = VehicleAlarms.class.getField(name);
            if (field.getType() == long.class) {
                field.setLong(alarms, timestamp);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // not an alarm of a vehicle
        }
    }
}
