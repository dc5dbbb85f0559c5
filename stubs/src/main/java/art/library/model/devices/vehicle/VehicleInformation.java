// Stand-in for the maker's library (not served by any registry): information of a vehicle.
package art.library.model.devices.vehicle;

import art.library.model.devices.DeviceInformation;

public class VehicleInformation extends DeviceInformation {

    public double latitude;
    public double longitude;
    public String ISSI;
    public String group;
    public String type;
    public String symbol;
    public String mnemonic;
    public String name;

    public VehicleInformation() {
    }
}
