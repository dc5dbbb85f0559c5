// Stand-in for the maker's library (not served by any registry): Persistence on PostgreSQL through JDBC.
// A table per class (lower-case simple name, or the name the project's SQL uses), a column per public
// field of plain type, and the whole object as JSON in the column "jsonobject".
package art.library.persistence;

import art.library.interop.serialization.Serialization;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersistenceDatabase extends Persistence {

    private static final String JSON_COLUMN = "jsonobject";

    private static final Map<String, String> TABLES = Map.of(
            "art.library.model.devices.vms.general.commands.VmsGeneralCommandsMessagePersistence", "vms_library",
            "art.library.model.devices.vms.general.commands.VmsGeneralCommandsPictogramPersistence", "pictogramlibrary");

    private static final Map<String, List<String>> KEYS = Map.of(
            "GeoLine", List.of("id"),
            "ExternalLayer", List.of("externalLayerName"),
            "VmsGeneralCommandsMessagePersistence", List.of("folder", "name", "type"),
            "VmsGeneralCommandsPictogramPersistence", List.of("folder", "name", "type"),
            "DevicePersistenceTimeless", List.of("identifier"),
            "DevicePersistenceHistorical", List.of("identifier", "timestamp"),
            "DevicePersistenceAction", List.of());

    private final Connection connection;
    private final Set<String> ltable = new HashSet<>();

    public PersistenceDatabase(PersistenceDatabaseParameters parameters) throws Exception {
        connection = DriverManager.getConnection(parameters.url, parameters.user, parameters.password);
        for (String className : TABLES.keySet()) createTable(Class.forName(className));
    }

    private static String table(Class<?> type) {
        return TABLES.getOrDefault(type.getName(), type.getSimpleName().toLowerCase());
    }

    private static String quote(String name) {
        return "\"" + name.toLowerCase().replace("\"", "\"\"") + "\"";
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> lfield = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || sqlType(field.getType()) == null) continue;
            if (field.getName().equalsIgnoreCase(JSON_COLUMN)) continue;
            if (lfield.stream().noneMatch(f -> f.getName().equalsIgnoreCase(field.getName()))) lfield.add(field);
        }
        return lfield;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) return "text";
        if (type == int.class || type == Integer.class || type == short.class || type == Short.class
                || type == byte.class || type == Byte.class) return "integer";
        if (type == long.class || type == Long.class) return "bigint";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "double precision";
        if (type == boolean.class || type == Boolean.class) return "boolean";
        return null;
    }

    private static List<String> keys(Class<?> type) {
        List<String> lkey = KEYS.get(type.getSimpleName());
        if (lkey != null) return lkey;
        try {
            type.getDeclaredField("folder");
            type.getDeclaredField("name");
            return List.of("folder", "name");
        } catch (NoSuchFieldException e) {
            return List.of();
        }
    }

    private static Object columnValue(Field field, Object object) throws Exception {
        Object value = field.get(object);
        if (value instanceof Character) return value.toString();
        return value;
    }

    private synchronized Class<?> createTable(Class<?> type) throws Exception {
        String name = table(type);
        if (ltable.contains(name)) return type;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + quote(name) + " (");
        for (Field field : columns(type)) sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType())).append(", ");
        sql.append(JSON_COLUMN).append(" text)");
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql.toString());
        }
        ltable.add(name);
        return type;
    }

    private Class<?> prepare(String className) throws Exception {
        return createTable(Class.forName(className));
    }

    private static String where(String where) {
        if (where == null || where.isBlank()) return "";
        return where.trim().toUpperCase().startsWith("ORDER BY") ? " " + where : " WHERE " + where;
    }

    @Override
    public <T> List<T> getObject(String className) throws Exception {
        return getObject(className, null);
    }

    @Override
    public synchronized <T> List<T> getObject(String className, String where) throws Exception {
        Class<?> type = prepare(className);
        List<T> lobject = new ArrayList<>();
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT " + JSON_COLUMN + " FROM " + quote(table(type)) + where(where))) {
            while (result.next()) lobject.add(read(type, result.getString(1)));
        }
        return lobject;
    }

    /** The stored objects whose columns equal the given values, the values passed as JDBC parameters. */
    public synchronized <T> List<T> getObjectWhereEquals(String className, Map<String, Object> values) throws Exception {
        Class<?> type = prepare(className);
        List<T> lobject = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement("SELECT " + JSON_COLUMN + " FROM " + quote(table(type)) + equalsClause(values.keySet()))) {
            int index = 1;
            for (Object value : values.values()) statement.setObject(index++, value);
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) lobject.add(read(type, result.getString(1)));
            }
        }
        return lobject;
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Class<?> type, String json) throws Exception {
        return (T) Serialization.deserialize(type, json);
    }

    @Override
    public <T> List<T> getObjectSummary(String className) throws Exception {
        return getObjectSummary(className, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> getObjectSummary(String className, String where) throws Exception {
        Class<?> type = prepare(className);
        List<Field> lfield = columns(type);
        List<T> lobject = new ArrayList<>();
        StringBuilder select = new StringBuilder();
        for (Field field : lfield) select.append(select.length() == 0 ? "" : ", ").append(quote(field.getName()));
        if (lfield.isEmpty()) select.append("1");
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT " + select + " FROM " + quote(table(type)) + where(where))) {
            while (result.next()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 0; i < lfield.size(); i++) values.put(lfield.get(i).getName(), result.getObject(i + 1));
                lobject.add((T) Serialization.convertValue(values, type));
            }
        }
        return lobject;
    }

    private static String equalsClause(Iterable<String> lcolumn) {
        StringBuilder where = new StringBuilder();
        for (String column : lcolumn) where.append(where.length() == 0 ? " WHERE " : " AND ").append(quote(column)).append(" IS NOT DISTINCT FROM ?");
        return where.toString();
    }

    private int deleteByKey(Object object) throws Exception {
        Class<?> type = createTable(object.getClass());
        List<String> lkey = keys(type);
        List<Object> values = new ArrayList<>();
        String sql;
        if (lkey.isEmpty()) {
            sql = "DELETE FROM " + quote(table(type)) + " WHERE " + JSON_COLUMN + " = ?";
            values.add(Serialization.serialize(object));
        } else {
            sql = "DELETE FROM " + quote(table(type)) + equalsClause(lkey);
            for (String key : lkey) values.add(columnValue(type.getField(key), object));
        }
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) statement.setObject(i + 1, values.get(i));
            return statement.executeUpdate();
        }
    }

    private void insert(Object object) throws Exception {
        Class<?> type = createTable(object.getClass());
        List<Field> lfield = columns(type);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field field : lfield) {
            names.append(quote(field.getName())).append(", ");
            marks.append("?, ");
        }
        String sql = "INSERT INTO " + quote(table(type)) + " (" + names + JSON_COLUMN + ") VALUES (" + marks + "?)";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            int index = 1;
            for (Field field : lfield) statement.setObject(index++, columnValue(field, object));
            statement.setString(index, Serialization.serialize(object));
            statement.executeUpdate();
        }
    }

    @Override
    public synchronized void updateOrAddObject(Object object) throws Exception {
        connection.setAutoCommit(false);
        try {
            if (!keys(object.getClass()).isEmpty()) deleteByKey(object);
            insert(object);
            connection.commit();
        } catch (Exception e) {
            connection.rollback();
            throw e;
        } finally {
            connection.setAutoCommit(true);
        }
    }

    @Override
    public synchronized void deleteObject(Object object) throws Exception {
        deleteByKey(object);
    }

    @Override
    public synchronized void deleteObject(String className, String where) throws Exception {
        Class<?> type = prepare(className);
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("DELETE FROM " + quote(table(type)) + where(where));
        }
    }

    @Override
    public synchronized boolean existObject(String className, String where) throws Exception {
        Class<?> type = prepare(className);
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT 1 FROM " + quote(table(type)) + where(where) + " LIMIT 1")) {
            return result.next();
        }
    }

    /** Adds the object; it runs at once, on the caller's thread. */
    @Override
    public synchronized void addObject_asynchronous(Object object) throws Exception {
        insert(object);
    }

    @Override
    public synchronized ResultSet executeQuery(String sql) throws Exception {
        Statement statement = connection.createStatement();
        statement.closeOnCompletion();
        return statement.executeQuery(sql);
    }
}
