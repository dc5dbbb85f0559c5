// Stand-in for the maker's library (not served by any registry): a geographic area device.
package art.library.model.devices.geographicarea;

import art.library.model.devices.Device;
import art.library.model.devices.DeviceInformation;

public class GeographicArea extends Device {

    public DeviceInformation information;
    public GeographicAreaAlarms alarms;

    public GeographicArea() {
    }

    @Override
    public DeviceInformation getDeviceInformation() {
        return information;
    }
}
