// Stand-in for the maker's library (not served by any registry): JSON reading and writing on Jackson.
package art.library.interop.serialization;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.InputStream;

public class Serialization {

    private static final ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public static <T> T deserialize(Class<T> type, File file) throws Exception {
        return mapper.readValue(file, type);
    }

    public static <T> T deserialize(Class<T> type, InputStream stream) throws Exception {
        try (InputStream input = stream) {
            return mapper.readValue(input, type);
        }
    }

    public static <T> T deserialize(Class<T> type, String json) throws SerializationException {
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }

    public static Object deserialize(String className, InputStream stream) throws Exception {
        return deserialize(Class.forName(className), stream);
    }

    public static <T> T convertValue(Object value, TypeReference<T> type) throws Exception {
        return mapper.convertValue(value, type);
    }

    public static <T> T convertValue(Object value, Class<T> type) {
        return mapper.convertValue(value, type);
    }

    public static void serialize(Object value, File file) throws Exception {
        mapper.writerWithDefaultPrettyPrinter().writeValue(file, value);
    }

    public static String serialize(Object value) throws SerializationException {
        try {
            return mapper.writeValueAsString(value);
        } catch (Exception e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }

    public static Object clone(Object value) {
        if (value == null) return null;
        try {
            return mapper.readValue(mapper.writeValueAsString(value), value.getClass());
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static boolean equals(Object a, Object b) throws Exception {
        return mapper.valueToTree(a).equals(mapper.valueToTree(b));
    }
}
