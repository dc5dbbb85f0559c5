// Stand-in for the maker's library (not served by any registry): privileges of a user in the web client.
package art.library.model.devices.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

// The annotation lets Jackson write this field-less bean as {} instead of failing on an empty bean.
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPrivileges {

    public UserPrivileges() {
    }
}
