// Stand-in for the maker's library (not served by any registry): information common to every device.
package art.library.model.devices;

public class DeviceInformation {

    public String identifier;
    public long creationTimestamp;

    public DeviceInformation() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setCreationTimestamp(long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }
}
