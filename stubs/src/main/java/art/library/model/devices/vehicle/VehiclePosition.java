// Stand-in for the maker's library (not served by any registry): a vehicle's position.
package art.library.model.devices.vehicle;

public class VehiclePosition {

    public double latitude;
    public double longitude;

    public VehiclePosition() {
    }
}
