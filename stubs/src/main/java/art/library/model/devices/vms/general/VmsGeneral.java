// Stand-in for the maker's library (not served by any registry): a variable message sign device.
package art.library.model.devices.vms.general;

import art.library.model.devices.Device;

public class VmsGeneral extends Device {

    public VmsGeneralInformation information;

    public VmsGeneral() {
    }

    @Override
    public VmsGeneralInformation getDeviceInformation() {
        return information;
    }
}
