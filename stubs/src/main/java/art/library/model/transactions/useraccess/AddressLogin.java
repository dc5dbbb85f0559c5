// Stand-in for the maker's library (not served by any registry): failed login attempts from one address.
package art.library.model.transactions.useraccess;

public class AddressLogin {
    public String loginAddress;
    public int attempts;
    public long timestamp;

    public AddressLogin() {
    }

    public AddressLogin(String loginAddress, int attempts, long timestamp) {
        this.loginAddress = loginAddress;
        this.attempts = attempts;
        this.timestamp = timestamp;
    }
}
