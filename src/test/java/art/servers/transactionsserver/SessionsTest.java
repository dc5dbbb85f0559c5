/*
 * Integration tests for session handling: login and startSession with several users, adding users
 * to and removing them from a session, and ending sessions. The server is started with a users
 * file, written through TestServer.writeUsers in the start callback, holding five users in groups
 * "ops" and "it". Each check reads both the JSON answer and the DevicePersistenceAction rows
 * stored in the server's first configured database. Credentials are sent encrypted with
 * Licence.encrypt, except on calls with secureUser=false, which send them in plain text.
 */
package art.servers.transactionsserver;

import art.library.model.devices.DevicePersistenceAction;
import art.library.persistence.PersistenceDatabase;
import art.library.utils.licence.Licence;
import art.servers.TestServer;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static art.servers.TestServer.JSON;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SessionsTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(settings -> {
            TestServer.writeUsers(List.of(
                    Map.of("identifier", "alice", "password", "a", "group", "ops", "role", "Read",
                            "properties", Map.of("alarms", List.of("fire"), "userDisplayList", List.of("map"))),
                    Map.of("identifier", "bob", "password", "b", "group", "ops", "role", "Write"),
                    Map.of("identifier", "boss", "password", "c", "group", "ops", "role", "Read", "groupManager", true),
                    Map.of("identifier", "adm", "password", "d", "group", "it", "role", "Administrator"),
                    Map.of("identifier", "root", "password", "r", "group", "it", "role", "Administrator")));
        });
    }

    /**
     * Login credentials with both username and password encrypted, the form that login takes when
     * secureUser=false is not given.
     */
    private static Map<String, String> id(String username, String password) throws Exception {
        return Map.of("username", Licence.encrypt(username), "password", Licence.encrypt(password));
    }

    /**
     * Fails with the body as message unless the status is 200; the answer is a JSON array, and
     * only its first element is returned.
     */
    private static JsonNode ok(HttpResponse<String> response) throws Exception {
        assertEquals(200, response.statusCode(), response.body());
        return JSON.readTree(response.body()).get(0);
    }

    /**
     * Usernames of the session's users, in the order the server lists them in
     * identification.luser.
     */
    private static List<String> usernames(JsonNode session) {
        List<String> result = new ArrayList<>();
        session.get("identification").get("luser").forEach(u -> result.add(u.get("username").asText()));
        return result;
    }

    /**
     * Reads the action log straight from the database for one user, oldest first, and keeps each
     * action's result message, such as "log in", "log out" or "invalid user".
     */
    private static List<String> actions(String identifier) throws Exception {
        List<DevicePersistenceAction> laction = new PersistenceDatabase(Shared.configuration.database.get(0))
                .getObject(DevicePersistenceAction.class.getName(), "identifier = '" + identifier + "' ORDER BY timestamp");
        List<String> result = new ArrayList<>();
        laction.forEach(a -> result.add(a.action.result.message));
        return result;
    }

    @Test
    void loginJoinsGroupManagerAndAnswersRoleWebPropertiesAndActions() throws Exception {
        // alice (Read) and bob (Write) log in together. boss, the group manager of their group
        // "ops", is added to the session although not sent, and the session takes the higher role
        // of its users, Write.
        JsonNode session = ok(TestServer.call("login?secureUser=false", TestServer.bodyContent(List.of(
                Map.of("username", "alice", "password", "a"), Map.of("username", "bob", "password", "b")))));
        assertEquals(List.of("alice", "bob", "boss"), usernames(session));
        assertEquals("Write", session.get("role").asText());
        JsonNode web = session.get("configuration").get("sessionWebProperties");
        // The alarms list comes from alice's properties, while weatherNotifcations, which no user
        // sets, is answered as an empty list.
        assertEquals("[\"fire\"]", web.get("alarms").toString());
        assertEquals("[]", web.get("weatherNotifcations").toString());
        assertTrue(actions("bob").contains("log in"));

        HttpResponse<String> unknown = TestServer.call("startSession?secureUser=false",
                TestServer.bodyContent(List.of(Map.of("username", "nobody", "password", "a"))));
        // An unknown user gets status 500 with the error text as the whole body.
        assertEquals(500, unknown.statusCode());
        assertEquals("The provided user or password are not valid", unknown.body());

        // A disabled user is refused, and the refusal is recorded.
        String off = Licence.encrypt("off");
        // Stores user "off" with alarm_disabled set to 1; its identifier and password are kept
        // encrypted.
        ok(TestServer.call("addUsers", TestServer.body("body-content", "[{\"username\":\"" + off + "\",\"information\":{\"identifier\":\""
                + off + "\",\"password\":\"" + Licence.encrypt("o") + "\"},\"alarms\":{\"alarm_disabled\":1}}]")));
        HttpResponse<String> disabled = TestServer.call("login", TestServer.bodyContent(List.of(id("off", "o"))));
        // A disabled user gets the same 500 answer and text as an unknown user.
        assertEquals("500 The provided user or password are not valid", disabled.statusCode() + " " + disabled.body());
        assertEquals(List.of("invalid user"), actions("off"));
    }

    @Test
    void rootLoginReinitialisesPermissionsAndAlarms() throws Exception {
        // The stored root user holds a feature "X/old" and an empty alarm list, so the checks
        // below can show that login replaces both.
        String root = Licence.encrypt("root");
        String user = "[{\"username\":\"" + root + "\",\"information\":{\"identifier\":\"" + root + "\",\"password\":\""
                + Licence.encrypt("r") + "\",\"role\":\"Administrator\"},\"configuration\":{\"permissions\":"
                + "{\"lPermissionFeature\":[{\"group\":\"X\",\"description\":\"old\"}]},\"lalarmConfiguration\":[]}}]";
        ok(TestServer.call("addUsers", TestServer.body("body-content", user)));

        JsonNode session = ok(TestServer.call("login", TestServer.bodyContent(List.of(id("root", "r")))));
        assertEquals("Administrator", session.get("role").asText());
        List<String> lfeature = new ArrayList<>();
        session.get("configuration").get("permissions").get("lPermissionFeature")
                .forEach(f -> lfeature.add(f.get("group").asText() + "/" + f.get("description").asText()));
        // The old "X/old" entry is gone and the five features come back ordered by group.
        assertEquals(List.of("Alarms/Read alarms", "GIS/Edit layers", "Users/Manage users", "Users/Unlock users",
                "VMS/Edit message library"), lfeature);
        // Logging in as root fills in eight alarm configurations and writes them to the alarms
        // file under data/.
        assertEquals(8, session.get("configuration").get("lalarmConfiguration").size());
        assertTrue(new File("data/" + TestServer.APP + ".alarms.json").isFile());
    }

    @Test
    void usersJoinAndLeaveASession() throws Exception {
        // alice alone opens the session, with role Read.
        JsonNode session = ok(TestServer.call("login", TestServer.bodyContent(List.of(id("alice", "a")))));
        String sessionType = "art.library.model.transactions.sessions.Session";
        // The session is passed back as a [type name, value] pair, and the users to add as
        // encrypted credentials; adding adm raises the role to Administrator.
        session = ok(TestServer.call("addUsersSession", TestServer.body("session", List.of(sessionType, session),
                "body-content", JSON.writeValueAsString(List.of(id("adm", "d"))))));
        assertTrue(usernames(session).contains(Licence.encrypt("adm")));
        assertEquals("Administrator", session.get("role").asText());

        // Users are removed by their encrypted username; once adm is gone the role falls back to
        // alice's Read, and adm's log out is recorded.
        session = ok(TestServer.call("removeUsersSession", TestServer.body("session", List.of(sessionType, session),
                "body-content", JSON.writeValueAsString(List.of(Licence.encrypt("adm"))))));
        assertFalse(usernames(session).contains(Licence.encrypt("adm")));
        assertEquals("Read", session.get("role").asText());
        assertTrue(actions("adm").contains("log out"));
    }

    @Test
    void endSessionByIdentificationOrUsernames() throws Exception {
        JsonNode session = ok(TestServer.call("login", TestServer.bodyContent(List.of(id("bob", "b")))));
        // Ending by identification, itself sent as a [type name, value] pair, records a log out
        // for bob right after his log in.
        assertEquals("true", ok(TestServer.call("endSession", TestServer.body("identification",
                List.of("art.library.model.transactions.sessions.SessionIdentification", session.get("identification"))))).asText());
        List<String> lbob = actions("bob");
        assertEquals(List.of("log in", "log out"), lbob.subList(lbob.size() - 2, lbob.size()));

        // A list of usernames also ends a session: even "ghost", who is in no users file, gets an
        // answer of true and a recorded "log out"; without a body the call fails with 500.
        assertEquals("true", ok(TestServer.call("endSession", TestServer.bodyContent(List.of("ghost")))).asText());
        assertEquals(List.of("log out"), actions("ghost"));
        assertEquals(500, TestServer.call("endSession", null).statusCode());
    }
}
