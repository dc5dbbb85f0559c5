// Stand-in for the maker's server framework (not served by any registry): the controller database with its
// timeless (current devices), historical (device versions) and action stores, all in one PostgreSQL database.
package art.servers.controller;

import art.library.model.devices.Device;
import art.library.model.devices.DevicePersistenceTimeless;
import art.library.persistence.Persistence;
import art.library.persistence.PersistenceDatabase;
import art.library.persistence.PersistenceDatabaseParameters;

import java.util.List;
import java.util.Map;

public class ControllerDatabase {

    private final PersistenceDatabase persistence;

    public ControllerDatabase(PersistenceDatabaseParameters parameters) throws Exception {
        persistence = new PersistenceDatabase(parameters);
    }

    public <T> List<T> timeless_getObject(String className, String where) throws Exception {
        return persistence.getObject(className, where);
    }

    public Device timeless_getDevice(String identifier) throws Exception {
        List<DevicePersistenceTimeless> lpersistence = persistence.getObjectWhereEquals(DevicePersistenceTimeless.class.getName(), Map.of("identifier", identifier));
        return lpersistence.isEmpty() ? null : lpersistence.get(0).device;
    }

    public void timeless_updateOrAddObject(Object object) throws Exception {
        persistence.updateOrAddObject(object);
    }

    public void historical_updateOrAddObject(Object object) throws Exception {
        persistence.updateOrAddObject(object);
    }

    public void actions_addObject(Object object) throws Exception {
        persistence.addObject_asynchronous(object);
    }

    public List<Persistence> getTimelessPersistance() {
        return List.of(persistence);
    }
}
