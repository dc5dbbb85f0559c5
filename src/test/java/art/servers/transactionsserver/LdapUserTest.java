/*
 * Runs an UnboundID in-memory LDAP directory on a free loopback port and points the server at it
 * through <app>.ldap.json, which holds the bind DN, password and base DN. When getUserLdap is
 * given a name found only in the directory, the server adds that user with a generated password
 * and the user's directory attributes. A name the server already knows answers its stored
 * identification, and a name absent from the directory answers null. userInformation reads back,
 * through getUsersInformation, what the server keeps for a user.
 */
package art.servers.transactionsserver;

import art.library.utils.licence.Licence;
import art.servers.TestServer;

import com.fasterxml.jackson.databind.JsonNode;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import static art.servers.TestServer.JSON;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** getUserLdap against an in-memory directory holding lucy (unknown to the server) and alice (known to it). */
class LdapUserTest {

    static InMemoryDirectoryServer ldap;

    @BeforeAll
    static void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
        config.addAdditionalBindCredentials("cn=admin", "adminpw");
        // Port 0 lets the listener pick a free port, which getListenPort reads back when the ldap
        // file is written.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        config.setSchema(null); // department, company and employeeID are outside the standard schema
        ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=org", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=Engineering,dc=example,dc=org", "objectClass: organizationalUnit", "ou: Engineering");
        // These are the attributes the first test expects to find in the group, name, company,
        // phone, address and description fields.
        ldap.add("dn: uid=lucy,ou=Engineering,dc=example,dc=org", "objectClass: inetOrgPerson", "uid: lucy", "cn: Lucy", "sn: Smith",
                "displayName: Lucy Smith", "department: engineers", "company: Example Ltd", "telephoneNumber: 555-0100",
                "userPrincipalName: lucy@example.org", "employeeID: E-42");
        // alice is also in the users file with group "operators". Her directory department
        // differs, and the second test shows that the server's own group is the one answered.
        ldap.add("dn: uid=alice,ou=Engineering,dc=example,dc=org", "objectClass: inetOrgPerson", "uid: alice", "cn: Alice", "sn: A",
                "department: directory-group");
        ldap.startListening();
        // The directory is listening before the server starts, and the ldap file is written in the
        // setup so that it is in place when main runs.
        TestServer.start(settings -> {
            JSON.writeValue(new File(TestServer.APP + ".ldap.json"), List.of(Map.of("Host", "127.0.0.1", "Port", ldap.getListenPort(),
                    "Bind DN", "cn=admin", "Password", "adminpw", "Base DN", "dc=example,dc=org")));
            // bob is in the users file but not in the directory.
            TestServer.writeUsers(List.of(
                    Map.of("identifier", "alice", "password", "secret", "group", "operators"),
                    Map.of("identifier", "bob", "password", "secret", "group", "operators")));
        });
    }

    @AfterAll
    static void stop() {
        // The argument true also closes any client connections that are still open.
        ldap.shutDown(true);
    }

    static JsonNode getUserLdap(String username) throws Exception {
        // The username goes into the query as it is given, and the first element of the answer
        // array is returned.
        return JSON.readTree(TestServer.call("getUserLdap?username=" + username, null).body()).get(0);
    }

    static JsonNode userInformation(String username) throws Exception {
        // getUsersInformation takes a list of encrypted usernames; the first user of the answer is
        // returned.
        return JSON.readTree(TestServer.call("getUsersInformation", TestServer.bodyContent(List.of(Licence.encrypt(username)))).body()).get(0);
    }

    @Test
    void userKnownOnlyToLdapIsAddedFromTheDirectory() throws Exception {
        JsonNode identification = getUserLdap("lucy");
        // The query gave the plain name "lucy", but the answer carries it encrypted with
        // Licence.encrypt.
        assertEquals(Licence.encrypt("lucy"), identification.get("username").asText());
        // The password generated for the added user has 8 characters once decrypted.
        assertEquals(8, Licence.decrypt(identification.get("password").asText()).length());
        JsonNode user = userInformation("lucy");
        // In order, the six fields hold department, displayName, company, telephoneNumber,
        // userPrincipalName and employeeID.
        assertEquals(List.of("engineers", "Lucy Smith", "Example Ltd", "555-0100", "lucy@example.org", "E-42"),
                List.of("group", "name", "company", "phone", "address", "description").stream().map(f -> user.get(f).asText()).toList());
        assertEquals(identification.get("password"), user.get("password"));
        // The added user is kept: a second call answers the same identification.
        assertEquals(identification, getUserLdap("lucy"));
    }

    @Test
    void userKnownToTheServerAnswersItsOwnIdentification() throws Exception {
        // For a user the server already knows, the query takes the encrypted name, and the answer
        // carries the password from the users file, encrypted, rather than a generated one.
        JsonNode identification = getUserLdap(Licence.encrypt("alice"));
        assertEquals(Licence.encrypt("alice"), identification.get("username").asText());
        assertEquals(Licence.encrypt("secret"), identification.get("password").asText());
        assertEquals("operators", userInformation("alice").get("group").asText());
    }

    @Test
    void nameUnknownToLdapAnswersNull() throws Exception {
        // bob is absent from the directory, so the answer is [null] even though the users file
        // lists him.
        assertEquals("[null]", TestServer.call("getUserLdap?username=bob", null).body());
    }
}
