// Stand-in for the maker's library (not served by any registry): stored row of a device action.
package art.library.model.devices;

public class DevicePersistenceAction {

    public String identifier;
    public String actionName;
    public long timestamp;
    public DeviceAction action;

    public DevicePersistenceAction() {
    }

    public DevicePersistenceAction(DeviceAction action) {
        this.action = action;
        if (action != null) {
            this.identifier = action.identifier;
            this.actionName = action.actionName;
            this.timestamp = action.timestamp;
        }
    }
}
