// Stand-in for the maker's library (not served by any registry): permissions granted to a user.
package art.library.model.devices.user;

import art.library.model.transactions.permissions.PermissionDevice;
import art.library.model.transactions.permissions.PermissionDeviceFeature;
import art.library.model.transactions.permissions.PermissionFeature;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.util.ArrayList;
import java.util.List;

public class UserPermission {

    // Never null: absent keys keep these lists and a JSON null becomes an empty list.
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    public List<PermissionFeature> lPermissionFeature = new ArrayList<>();
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    public List<PermissionDevice> lPermissionDeviceRead = new ArrayList<>();
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    public List<PermissionDevice> lPermissionDeviceWrite = new ArrayList<>();
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    public List<PermissionDeviceFeature> lPermissionDeviceFeature = new ArrayList<>();

    public UserPermission() {
    }
}
