// Stand-in for the maker's library (not served by any registry): a permission on one device.
package art.library.model.transactions.permissions;

import java.util.Objects;

public class PermissionDevice {
    public String device;

    public PermissionDevice() {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PermissionDevice && Objects.equals(device, ((PermissionDevice) o).device);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(device);
    }
}
