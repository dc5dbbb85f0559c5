// Stand-in for the maker's library (not served by any registry): a client application registered as a device.
package art.library.model.devices.application;

import art.library.model.devices.Device;

public class Application extends Device {

    public ApplicationInformation information;

    public Application() {
    }

    @Override
    public ApplicationInformation getDeviceInformation() {
        return information;
    }
}
