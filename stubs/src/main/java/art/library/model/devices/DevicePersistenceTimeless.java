// Stand-in for the maker's library (not served by any registry): stored row of a device's current state, with its class in the type column.
package art.library.model.devices;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class DevicePersistenceTimeless {

    public String identifier;
    public String type;
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.WRAPPER_ARRAY)
    public Device device;

    public DevicePersistenceTimeless() {
    }

    public DevicePersistenceTimeless(Device device) {
        this.device = device;
        this.identifier = device.getIdentifier();
        this.type = device.getClassName();
    }

    /** The device of each DevicePersistenceTimeless in the list (other elements and null devices are skipped). */
    public static List<Device> getDevices(List<?> lpersistence) {
        List<Device> ldevice = new ArrayList<>();
        if (lpersistence == null) {
            return ldevice;
        }
        for (Object element : lpersistence) {
            if (element instanceof DevicePersistenceTimeless) {
                Device device = ((DevicePersistenceTimeless) element).device;
                if (device != null) {
                    ldevice.add(device);
                }
            }
        }
        return ldevice;
    }
}
