// Stand-in for the maker's library (not served by any registry): a permission on one feature of a device.
package art.library.model.transactions.permissions;

import java.util.Objects;

public class PermissionDeviceFeature {
    public String device;
    public String name;
    public String description;

    public PermissionDeviceFeature() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PermissionDeviceFeature)) {
            return false;
        }
        PermissionDeviceFeature p = (PermissionDeviceFeature) o;
        return Objects.equals(device, p.device) && Objects.equals(name, p.name)
                && Objects.equals(description, p.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(device, name, description);
    }
}
