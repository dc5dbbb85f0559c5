/*
 * Starts the server once through TestServer with a users file that holds one user, then calls it
 * over HTTP. checkToken answers a one-element JSON array, and a handler name the server does not
 * know answers 404. Login accepts the plain identifier and password from the users file, and a
 * wrong password is refused. All three tests share the server started by the @BeforeAll method.
 */
package art.servers;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import static art.servers.TestServer.JSON;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerStartTest {

    @BeforeAll
    static void start() throws Exception {
        // The users file must be in place before main reads the devices.
        TestServer.start(settings -> {
            // The users file is written inside the setup callback because start runs main as soon
            // as the callback returns, and main reads the file then. The role "Write" is the one
            // the login test expects back in the session.
            TestServer.writeUsers(List.of(Map.of("identifier", "alice", "password", "secret", "group", "operators", "role", "Write")));
        });
    }

    @Test
    void answersCheckTokenOverHttp() throws Exception {
        HttpResponse<String> response = TestServer.call("checkToken", null);
        assertEquals(200, response.statusCode());
        assertEquals("[true]", response.body());
    }

    @Test
    void unknownHandlerAnswers404() throws Exception {
        assertEquals(404, TestServer.call("noSuchHandler", null).statusCode());
    }

    @Test
    void userOfTheUsersFileLogsIn() throws Exception {
        String body = TestServer.bodyContent(List.of(Map.of("username", "alice", "password", "secret")));
        // With secureUser=false the login takes the name and password in plain form, just as they
        // are written in the users file.
        HttpResponse<String> response = TestServer.call("login?secureUser=false", body);
        assertEquals(200, response.statusCode(), response.body());
        // The answer is a JSON array whose first element is the session. Its identification holds
        // the list luser, and the first entry of that list carries the plain username "alice".
        JsonNode session = JSON.readTree(response.body()).get(0);
        assertFalse(session.get("token").asText().isEmpty());
        assertEquals("alice", session.get("identification").get("luser").get(0).get("username").asText());
        assertEquals("Write", session.get("role").asText());

        String wrong = TestServer.bodyContent(List.of(Map.of("username", "alice", "password", "wrong")));
        HttpResponse<String> refused = TestServer.call("login?secureUser=false", wrong);
        // A refused login answers status 500 and puts the error text in the body, rather than
        // answering with an authentication status.
        assertEquals(500, refused.statusCode());
        assertTrue(refused.body().contains("The provided user or password are not valid"), refused.body());
    }
}
