// Stand-in for the maker's library (not served by any registry): information of a variable message sign.
package art.library.model.devices.vms.general;

import art.library.model.devices.DeviceInformation;

public class VmsGeneralInformation extends DeviceInformation {

    /** The sign's resolution type, which is also the type of the messages it can show. */
    public String resolutionType;

    public VmsGeneralInformation() {
    }

    public String getResolutionType() {
        return resolutionType;
    }
}
