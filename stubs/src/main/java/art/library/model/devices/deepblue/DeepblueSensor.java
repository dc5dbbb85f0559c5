// Stand-in for the maker's library (not served by any registry): a deepblue sensor device.
package art.library.model.devices.deepblue;

import art.library.model.devices.Device;
import art.library.model.devices.DeviceInformation;

public class DeepblueSensor extends Device {

    public DeviceInformation information;
    public DeepblueSensorAlarms alarms;

    public DeepblueSensor() {
    }

    @Override
    public DeviceInformation getDeviceInformation() {
        return information;
    }
}
