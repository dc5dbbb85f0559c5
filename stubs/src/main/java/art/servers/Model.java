// Stand-in for the maker's server framework (not served by any registry): the devices of a server, in memory and in the controller database.
package art.servers;

import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.DevicePersistenceAction;
import art.library.model.devices.DevicePersistenceHistorical;
import art.library.model.devices.DevicePersistenceTimeless;
import art.servers.configuration.Configuration;
import art.servers.controller.Mutex;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Model {

    protected final Configuration configuration;
    protected final String deviceClassName;
    protected final String deviceInformationClassName;
    protected List<Device> ldevice = new ArrayList<>();
    protected Map<String, Device> mdevice = new HashMap<>();
    protected Mutex mutexListDevices = new Mutex();
    protected long configurationSymbolsTimestamp = System.currentTimeMillis();

    public Model(Configuration configuration, Object symbols, String deviceClassName, String deviceInformationClassName) throws Exception {
        this.configuration = configuration;
        this.deviceClassName = deviceClassName;
        this.deviceInformationClassName = deviceInformationClassName;
    }

    public abstract void readDevices();

    @SuppressWarnings("unchecked")
    public <T extends Device> T getDevice(String identifier) throws ServerException {
        mutexListDevices.lockRead();
        try {
            Device device = mdevice.get(identifier);
            if (device == null) throw new ServerException("Device does not exist");
            return (T) device;
        } finally {
            mutexListDevices.releaseRead();
        }
    }

    /** The devices of the model's own device class. */
    @SuppressWarnings("unchecked")
    public <T extends Device> T[] getDevices() throws Exception {
        Class<?> type = Class.forName(deviceClassName);
        mutexListDevices.lockRead();
        try {
            return ldevice.stream().filter(type::isInstance).toArray(n -> (T[]) Array.newInstance(type, n));
        } finally {
            mutexListDevices.releaseRead();
        }
    }

    /** The devices whose information is in one of the groups; all of them when no group is given. */
    public Device[] getDevices(String[] lgroup) throws Exception {
        mutexListDevices.lockRead();
        try {
            List<Device> lresult = new ArrayList<>();
            for (Device device : ldevice) {
                if (lgroup == null || Arrays.asList(lgroup).contains(group(device))) lresult.add(device);
            }
            return lresult.toArray(new Device[0]);
        } finally {
            mutexListDevices.releaseRead();
        }
    }

    private static Object group(Device device) {
        try {
            Object information = device.getDeviceInformation();
            return information.getClass().getField("group").get(information);
        } catch (Exception e) {
            return null;
        }
    }

    public List<Device> getDevicesFromIdentifier(String[] lidentifier) throws Exception {
        mutexListDevices.lockRead();
        try {
            List<Device> lresult = new ArrayList<>();
            for (String identifier : lidentifier) {
                if (mdevice.containsKey(identifier)) lresult.add(mdevice.get(identifier));
            }
            return lresult;
        } finally {
            mutexListDevices.releaseRead();
        }
    }

    /** A device of this model, else one that any server wrote to the timeless table of the controller database. */
    public Device getDeviceExternal(String identifier) throws Exception {
        mutexListDevices.lockRead();
        try {
            if (mdevice.containsKey(identifier)) return mdevice.get(identifier);
        } finally {
            mutexListDevices.releaseRead();
        }
        Device device = Shared.controllerDatabase == null ? null : Shared.controllerDatabase.timeless_getDevice(identifier);
        if (device == null) throw new ServerException("Device does not exist");
        return device;
    }

    public void addAction(DeviceAction action) throws SerializationException {
        try {
            Shared.controllerDatabase.actions_addObject(new DevicePersistenceAction(action));
        } catch (Exception e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }

    public void updateDevice(Device device) throws Exception {
        mutexListDevices.lockWrite();
        try {
            store(device);
        } finally {
            mutexListDevices.releaseWrite();
        }
    }

    public void updateDevice(Device[] ldevice) throws Exception {
        mutexListDevices.lockWrite();
        try {
            for (Device device : ldevice) store(device);
        } finally {
            mutexListDevices.releaseWrite();
        }
    }

    /** Replaces the current device by the updated one. */
    public void updateDevice(Device current, Device updated) throws Exception {
        updateDevice(updated);
    }

    private void store(Device device) throws Exception {
        device.setLastTimestampInformationUpdate(System.currentTimeMillis());
        Device previous = mdevice.put(device.getIdentifier(), device);
        if (previous != null) ldevice.remove(previous);
        ldevice.add(device);
        if (Shared.controllerDatabase != null) {
            Shared.controllerDatabase.timeless_updateOrAddObject(new DevicePersistenceTimeless(device));
            Shared.controllerDatabase.historical_updateOrAddObject(new DevicePersistenceHistorical(device));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Device> T cloneDevice(T device) {
        return (T) Serialization.clone(device);
    }
}
