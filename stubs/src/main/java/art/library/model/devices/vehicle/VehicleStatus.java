// Stand-in for the maker's library (not served by any registry): a vehicle's status.
package art.library.model.devices.vehicle;

public class VehicleStatus {

    public VehiclePosition position;

    public VehicleStatus() {
    }
}
