// Stand-in for the maker's library (not served by any registry): the checked error answered to a caller.
package art.library.interop.serialization;

public class SerializationException extends Exception {

    public String detail;

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public SerializationException(String message, String detail) {
        super(message);
        this.detail = detail;
    }
}
