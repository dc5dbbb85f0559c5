// Stand-in for the maker's library (not served by any registry): the catalogue of permissions.
package art.library.model.transactions.permissions;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.util.ArrayList;
import java.util.List;

public class ListPermission {
    // Never null: absent keys keep these lists and a JSON null becomes an empty list.
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    public List<PermissionFeature> permissionsFeature = new ArrayList<>();
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    public List<PermissionDeviceFeature> permissionsDeviceFeature = new ArrayList<>();

    public ListPermission() {
    }
}
