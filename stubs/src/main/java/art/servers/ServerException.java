// Stand-in for the maker's server framework (not served by any registry): the checked error of the model.
package art.servers;

public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }
}
