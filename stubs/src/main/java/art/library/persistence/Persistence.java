// Stand-in for the maker's library (not served by any registry): objects kept in a store, one table per class.
package art.library.persistence;

import java.sql.ResultSet;
import java.util.List;

public abstract class Persistence {

    public abstract <T> List<T> getObject(String className) throws Exception;

    public abstract <T> List<T> getObject(String className, String where) throws Exception;

    public abstract <T> List<T> getObjectSummary(String className) throws Exception;

    public abstract <T> List<T> getObjectSummary(String className, String where) throws Exception;

    public abstract void updateOrAddObject(Object object) throws Exception;

    public abstract void deleteObject(Object object) throws Exception;

    public abstract void deleteObject(String className, String where) throws Exception;

    public abstract boolean existObject(String className, String where) throws Exception;

    public abstract void addObject_asynchronous(Object object) throws Exception;

    public abstract ResultSet executeQuery(String sql) throws Exception;
}
