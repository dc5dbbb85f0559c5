// Stand-in for the maker's library (not served by any registry): the values a handler answers.
package art.library.interop;

public class InteropResponse {

    private final Object[] value;

    public String mime;

    public InteropResponse(Object value) {
        if (value instanceof Object[]) this.value = (Object[]) value;
        else this.value = new Object[]{value};
    }

    public InteropResponse(Object[] value) {
        this.value = value == null ? new Object[]{null} : value;
    }

    public Object[] getValue() {
        return value;
    }
}
