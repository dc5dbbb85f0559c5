// Stand-in for the maker's library (not served by any registry): information of an application device.
package art.library.model.devices.application;

import art.library.model.devices.DeviceInformation;

public class ApplicationInformation extends DeviceInformation {

    public ApplicationInformation() {
    }
}
