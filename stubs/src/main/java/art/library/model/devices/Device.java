// Stand-in for the maker's library (not served by any registry): base of every device, with its update timestamps.
package art.library.model.devices;

import java.lang.reflect.Field;

public abstract class Device {

    public long lastTimestampUpdate;
    public long lastTimestampInformationUpdate;

    public Device() {
    }

    public abstract DeviceInformation getDeviceInformation();

    public String getIdentifier() {
        DeviceInformation information = getDeviceInformation();
        return information == null ? null : information.getIdentifier();
    }

    /** The value of the subclass's public field {@code alarms}, or null when it has none. */
    public Object getDeviceAlarms() {
        try {
            Field field = getClass().getField("alarms");
            return field.get(this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    public String getClassName() {
        return getClass().getName();
    }

    public long getLastTimestampUpdate() {
        return lastTimestampUpdate;
    }

    public void setLastTimestampInformationUpdate(long timestamp) {
        lastTimestampInformationUpdate = timestamp;
        lastTimestampUpdate = timestamp;
    }
}
