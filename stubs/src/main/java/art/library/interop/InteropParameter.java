// Stand-in for the maker's library (not served by any registry): one named value of a request.
package art.library.interop;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

public class InteropParameter {

    public String name;

    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.WRAPPER_ARRAY)
    public Object value;

    public InteropParameter() {
    }

    public InteropParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
