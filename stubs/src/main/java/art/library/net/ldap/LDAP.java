// Stand-in for the maker's library (not served by any registry): user look-up in an LDAP directory, through the UnboundID LDAP SDK.
package art.library.net.ldap;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.List;

public class LDAP {
    private static final String[] ATTRIBUTES = {
        "department", "displayName", "company", "telephoneNumber", "userPrincipalName", "employeeID"
    };

    private LDAPConnection connection;
    private LDAPServer server;

    /** Connects (and binds, when a bind DN is given) to the first of the servers that answers. */
    public LDAP(List<LDAPServer> lserver) throws Exception {
        LDAPException last = null;
        for (LDAPServer s : lserver) {
            try {
                LDAPConnection c = new LDAPConnection(s.host, s.port);
                try {
                    if (s.bindDN != null && !s.bindDN.isEmpty()) {
                        c.bind(s.bindDN, s.password == null ? "" : s.password);
                    }
                } catch (LDAPException e) {
                    c.close();
                    throw e;
                }
                connection = c;
                server = s;
                return;
            } catch (LDAPException e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
        throw new Exception("no LDAP server");
    }

    public boolean userExists(String name) throws Exception {
        return search(name) != null;
    }

    /** The user whose uid, cn, sAMAccountName or userPrincipalName is name; null when none. */
    public User getUser(String name) throws Exception {
        SearchResultEntry entry = search(name);
        if (entry == null) {
            return null;
        }
        User user = new User();
        user.distinguishedName = entry.getDN();
        user.department = entry.getAttributeValue("department");
        user.displayName = entry.getAttributeValue("displayName");
        user.company = entry.getAttributeValue("company");
        user.telephoneNumber = entry.getAttributeValue("telephoneNumber");
        user.userPrincipalName = entry.getAttributeValue("userPrincipalName");
        user.employeeID = entry.getAttributeValue("employeeID");
        return user;
    }

    public void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    private SearchResultEntry search(String name) throws LDAPException {
        if (name == null) {
            return null;
        }
        Filter filter = Filter.createORFilter(
                Filter.createEqualityFilter("uid", name),
                Filter.createEqualityFilter("cn", name),
                Filter.createEqualityFilter("sAMAccountName", name),
                Filter.createEqualityFilter("userPrincipalName", name));
        String base = server.baseDN == null ? "" : server.baseDN;
        SearchResult result = connection.search(base, SearchScope.SUB, filter, ATTRIBUTES);
        return result.getEntryCount() > 0 ? result.getSearchEntries().get(0) : null;
    }
}
