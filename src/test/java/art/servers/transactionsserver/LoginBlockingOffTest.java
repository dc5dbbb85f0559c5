/*
 * Starts the server with default settings and a users file holding alice. With the login blocked
 * manager off, four wrong passwords in a row still leave alice able to log in, nothing is listed
 * as blocked, and no blocked-users file is written. With no ldap file, getUserLdap answers a
 * message naming the file.
 */
package art.servers.transactionsserver;

import art.servers.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** Default settings: the login blocked manager is off and there is no LDAP file. */
class LoginBlockingOffTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(settings -> {
            TestServer.writeUsers(List.of(Map.of("identifier", "alice", "password", "secret", "group", "operators")));
        });
    }

    @Test
    void failedLoginsAreNotCountedWhenTheManagerIsOff() throws Exception {
        String wrong = TestServer.bodyContent(List.of(Map.of("username", "alice", "password", "wrong")));
        for (int i = 0; i < 4; i++) {
            assertEquals(500, TestServer.call("login?secureUser=false", wrong).statusCode());
        }
        String right = TestServer.bodyContent(List.of(Map.of("username", "alice", "password", "secret")));
        assertEquals(200, TestServer.call("login?secureUser=false", right).statusCode());
        assertEquals("[]", TestServer.call("getBlockedUsers", null).body());
        assertFalse(new File(TestServer.APP + "-blocked-users.json").exists());
    }

    @Test
    void withoutLdapFileGetUserLdapAnswersNotDefined() throws Exception {
        // The message is a one-string JSON array that names the ldap file the server looked for.
        assertEquals("[\"Information: art.servers.transactionsserver.ldap.json not defined\"]",
                TestServer.call("getUserLdap?username=alice", null).body());
    }
}
