// Stand-in for the maker's library (not served by any registry): a user entry read from an LDAP directory.
package art.library.net.ldap;

import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;

import java.util.ArrayList;
import java.util.List;

public class User {
    public String distinguishedName;
    public String department;
    public String displayName;
    public String company;
    public String telephoneNumber;
    public String userPrincipalName;
    public String employeeID;

    public User() {
    }

    /** The values of the OU=... parts of the entry's DN, from the entry upwards. */
    public List<String> getOrganizationalUnitsMembership() {
        List<String> result = new ArrayList<>();
        if (distinguishedName == null) {
            return result;
        }
        try {
            for (RDN rdn : new DN(distinguishedName).getRDNs()) {
                String[] names = rdn.getAttributeNames();
                String[] values = rdn.getAttributeValues();
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equalsIgnoreCase("ou")) {
                        result.add(values[i]);
                    }
                }
            }
        } catch (LDAPException e) {
            // A DN that does not parse names no organizational unit.
        }
        return result;
    }
}
