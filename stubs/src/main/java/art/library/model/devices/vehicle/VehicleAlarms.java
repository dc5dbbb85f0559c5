// Stand-in for the maker's library (not served by any registry): alarms of a vehicle (timestamp of each alarm, 0 when off).
package art.library.model.devices.vehicle;

public class VehicleAlarms {

    public long alarm_offline;
    public long alarm_simulated;
    public long alarm_invalid;

    public VehicleAlarms() {
    }
}
