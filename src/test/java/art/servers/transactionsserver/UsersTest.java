/*
 * Integration tests for user storage and lookup: adding users, reading users changed after a
 * timestamp, listing users by group or identifier, translated permission lists and the merging of
 * several users' permissions. Before the server starts, the start callback puts "dora" in the
 * database, writes a users file through writeUsers holding only "ignored", and writes a users file
 * named after TestServer.APP in the working directory. The checks then show that "ignored" is
 * never returned and that the users in the second file are.
 */
package art.servers.transactionsserver;

import art.library.model.devices.DevicePersistenceTimeless;
import art.library.model.devices.user.User;
import art.library.persistence.PersistenceDatabase;
import art.library.persistence.PersistenceDatabaseParameters;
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

class UsersTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(settings -> {
            // A user already in the database wins over the same user in the users file.
            PersistenceDatabaseParameters parameters = new PersistenceDatabaseParameters();
            // Uses the same database URL as the server, taken from the first "Database" entry of
            // the settings.
            parameters.url = settings.get("Database").get(0).get("Url").asText();
            parameters.user = "postgres";
            parameters.password = "";
            // The database copy of dora is stored under her encrypted identifier, with group "db".
            User stored = new User(Licence.encrypt("dora"));
            stored.information.group = "db";
            new PersistenceDatabase(parameters).updateOrAddObject(new DevicePersistenceTimeless(stored));
            TestServer.writeUsers(List.of(Map.of("identifier", "ignored")));
            // The users file beside the settings is read instead of the one in data/.
            JSON.writeValue(new File(TestServer.APP + ".users.json"), List.of(
                    Map.of("identifier", "dora", "password", "x", "group", "file"),
                    Map.of("identifier", "zoe", "password", "z", "group", "ops", "role", "Read"),
                    Map.of("identifier", "amy", "password", "a", "group", "ops", "role", "Write")));
        });
    }

    /**
     * Fails with the body as message unless the status is 200, and returns the whole JSON array.
     */
    private static JsonNode ok(HttpResponse<String> response) throws Exception {
        assertEquals(200, response.statusCode(), response.body());
        return JSON.readTree(response.body());
    }

    private static List<String> texts(JsonNode array, String field) {
        List<String> result = new ArrayList<>();
        array.forEach(n -> result.add(n.get(field).asText()));
        return result;
    }

    /**
     * Raw JSON for one user with a plain identifier and group "new"; permissions is inserted as
     * JSON text as given, so "null" stores no permissions.
     */
    private static String user(String identifier, String permissions) {
        return "{\"username\":\"" + identifier + "\",\"information\":{\"identifier\":\"" + identifier + "\",\"group\":\"new\"},"
                + "\"configuration\":{\"permissions\":" + permissions + "}}";
    }

    @Test
    void addedUsersAreAnsweredWhenChangedAfterTheTimestamp() throws Exception {
        ok(TestServer.call("addUsers", TestServer.body("body-content", "[" + user("u1", "null") + "]")));
        long timestamp = System.currentTimeMillis();
        // Waits so that u2's change time falls strictly after the timestamp.
        Thread.sleep(5);
        // addDevices also stores a user sent in this form.
        ok(TestServer.call("addDevices", TestServer.body("body-content", "[" + user("u2", "null") + "]")));
        String body = TestServer.bodyContent(List.of("u1", "u2", "nobody"));
        // With a timestamp only u2, changed after it, is answered; "nobody" is left out without an
        // error.
        assertEquals(List.of("u2"), texts(ok(TestServer.call("getUsers?timestamp=" + timestamp, body)), "username"));
        // Without a timestamp every known user in the list is answered, in request order.
        assertEquals(List.of("u1", "u2"), texts(ok(TestServer.call("getUsers", body)), "username"));

        HttpResponse<String> refused = TestServer.call("addUsers", TestServer.body("body-content", "not json"));
        assertEquals(500, refused.statusCode());
        // Input that is not JSON fails with 500 and this exact body.
        assertEquals("error inserting some users", refused.body());
    }

    @Test
    void usersAreReadFromDatabaseThenFileAndListedByGroup() throws Exception {
        // The groups are sent as a String array in the [type name, value] form.
        String groups = TestServer.body("lGroup", List.of("[Ljava.lang.String;", List.of("ops", "db", "file")));
        JsonNode identification = ok(TestServer.call("getUsersIdentification", groups));
        assertEquals(List.of("dora", "amy", "zoe"), texts(identification, "username"));
        // amy keeps her role Write and zoe hers, Read.
        assertEquals(List.of("Write", "Read"), List.of(identification.get(1).get("role").asText(), identification.get(2).get("role").asText()));

        assertEquals(List.of("dora", "amy", "zoe"), texts(ok(TestServer.call("getUsersInformation", groups)), "identifier"));
        String body = TestServer.bodyContent(List.of(Licence.encrypt("zoe"), Licence.encrypt("ignored")));
        // "ignored", present only in the users file written by writeUsers, is not returned.
        assertEquals(List.of("zoe"), texts(ok(TestServer.call("getUsersInformation", body)), "identifier"));
    }

    @Test
    void permissionsAreTranslatedAndUnitedSorted() throws Exception {
        // language=es answers the feature descriptions in Spanish.
        JsonNode list = ok(TestServer.call("getPermissions?language=es", null)).get(0);
        assertEquals("Usuarios", list.get("permissionsFeature").get(0).get("groupDescription").asText());
        assertEquals("Gestionar usuarios", list.get("permissionsFeature").get(0).get("description").asText());

        // p1 and p2 overlap: both have feature A/x and device read "z".
        ok(TestServer.call("addUsers", TestServer.body("body-content", "["
                + user("p1", "{\"lPermissionFeature\":[{\"group\":\"B\",\"description\":\"b\"},{\"group\":\"A\",\"description\":\"x\"}],"
                        + "\"lPermissionDeviceRead\":[{\"device\":\"z\"}]}") + ","
                + user("p2", "{\"lPermissionFeature\":[{\"group\":\"A\",\"groupDescription\":\"Group A\",\"description\":\"x\"}],"
                        + "\"lPermissionDeviceRead\":[{\"device\":\"y\"},{\"device\":\"z\"}]}") + "]")));
        JsonNode permission = ok(TestServer.call("getUserPermission", TestServer.bodyContent(List.of("p1", "p2")))).get(0);
        // The merged features are ordered by group, and the shared A/x appears once.
        assertEquals(List.of("A", "B"), texts(permission.get("lPermissionFeature"), "group"));
        // Device reads are merged the same way: y and z, with z kept once.
        assertEquals(List.of("y", "z"), texts(permission.get("lPermissionDeviceRead"), "device"));
        // Without a body the call fails with 500.
        assertEquals(500, TestServer.call("getUserPermission", null).statusCode());
    }
}
