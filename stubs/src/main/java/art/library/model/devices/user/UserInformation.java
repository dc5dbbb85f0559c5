// Stand-in for the maker's library (not served by any registry): information of a user account.
package art.library.model.devices.user;

import art.library.model.devices.DeviceInformation;

public class UserInformation extends DeviceInformation {

    public String password;
    public String group;
    public String name;
    public String company;
    public String phone;
    public String address;
    public String description;
    public String role;
    public boolean groupManager;
    public UserProperties properties;
    public String serverAddress;
    public int serverPort;
    public String serverAddressExternal;
    public int serverPortExternal;

    public UserInformation() {
    }
}
