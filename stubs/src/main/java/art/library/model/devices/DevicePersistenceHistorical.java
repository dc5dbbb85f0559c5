// Stand-in for the maker's library (not served by any registry): stored row of a device's state at one time.
package art.library.model.devices;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

public class DevicePersistenceHistorical {

    public String identifier;
    public String type;
    public long timestamp;
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.WRAPPER_ARRAY)
    public Device device;

    public DevicePersistenceHistorical() {
    }

    public DevicePersistenceHistorical(Device device) {
        this.device = device;
        this.identifier = device.getIdentifier();
        this.type = device.getClassName();
        long last = device.getLastTimestampUpdate();
        this.timestamp = last != 0 ? last : System.currentTimeMillis();
    }
}
