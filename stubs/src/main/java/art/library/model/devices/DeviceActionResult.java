// Stand-in for the maker's library (not served by any registry): outcome of a device action (1 = ok, 2 = failed).
package art.library.model.devices;

public class DeviceActionResult {

    public byte type;
    public String message;

    public DeviceActionResult() {
    }

    public DeviceActionResult(byte type) {
        this.type = type;
    }

    public DeviceActionResult(byte type, String message) {
        this.type = type;
        this.message = message;
    }
}
