// Stand-in for the maker's library (not served by any registry): an action done on a device, with its parameters and result.
package art.library.model.devices;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.SerializationException;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

public class DeviceAction {

    public String identifier;
    public String actionName;
    public long timestamp;
    public InteropParameters parameters;
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.WRAPPER_ARRAY)
    public Object commands;
    public DeviceActionResult result;

    public DeviceAction() {
    }

    /** actionName is the "operation" parameter when there is one. */
    public DeviceAction(Device device, InteropParameters parameters) throws SerializationException {
        this.identifier = device == null ? null : device.getIdentifier();
        this.parameters = parameters;
        this.timestamp = System.currentTimeMillis();
        if (parameters != null) {
            Object operation = parameters.getParameterValue("operation");
            this.actionName = operation == null ? null : String.valueOf(operation);
        }
    }

    public DeviceAction(Device device, InteropParameters parameters, Object commands) throws SerializationException {
        this(device, parameters);
        this.commands = commands;
    }

    public void setResult(DeviceActionResult result) {
        this.result = result;
    }
}
