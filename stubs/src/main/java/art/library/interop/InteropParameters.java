// Stand-in for the maker's library (not served by any registry): the parameters of a request; on the wire an array of {name, value}.
package art.library.interop;

import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class InteropParameters {

    private final List<InteropParameter> lparameter;

    public InteropParameters() {
        lparameter = new ArrayList<>();
    }

    @JsonCreator
    public InteropParameters(List<InteropParameter> lparameter) {
        this.lparameter = lparameter == null ? new ArrayList<>() : new ArrayList<>(lparameter);
    }

    @JsonValue
    public List<InteropParameter> getParameters() {
        return lparameter;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameterValue(String name) throws SerializationException {
        for (InteropParameter parameter : lparameter) {
            if (parameter.name != null && parameter.name.equals(name)) return (T) parameter.value;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameterValue(Class<T> type) {
        for (InteropParameter parameter : lparameter) {
            if (type.isInstance(parameter.value)) return (T) parameter.value;
        }
        return null;
    }

    public boolean hasParameter(String name) throws SerializationException {
        return lparameter.stream().anyMatch(p -> p.name != null && p.name.equals(name));
    }

    public void addParameter(String name, Object value) throws SerializationException {
        addParameter(new InteropParameter(name, value));
    }

    public void addParameter(InteropParameter parameter) {
        lparameter.add(parameter);
    }

    public void addBodycontent(Object value) throws SerializationException {
        lparameter.removeIf(p -> "body-content".equals(p.name));
        addParameter("body-content", Serialization.serialize(value));
    }

    @SuppressWarnings("unchecked")
    public <T> T getBodyContentValue(Class<T> type) throws Exception {
        Object value = getParameterValue("body-content");
        if (value == null || type.isInstance(value)) return (T) value;
        if (value instanceof String) return Serialization.deserialize(type, (String) value);
        return Serialization.convertValue(value, type);
    }

    public Object getBodyContentValue(String className) throws Exception {
        return getBodyContentValue(Class.forName(className));
    }

    @Override
    public String toString() {
        List<String> lname = new ArrayList<>();
        for (InteropParameter parameter : lparameter) lname.add(parameter.name);
        return lname.toString();
    }
}
