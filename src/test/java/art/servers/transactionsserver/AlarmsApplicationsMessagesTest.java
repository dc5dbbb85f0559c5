/*
 * Runs against a server whose users file holds one Administrator, "root". It also seeds the
 * server's own database with two applications, whose information timestamps are 1000 and 3000. The
 * tests then check several things: alarms, which exist only once root has logged in; alarm
 * actions, which are stored as DevicePersistenceAction rows; the timestamp filter on applications;
 * and the client messages and properties files under data/, which are served only when they are
 * newer than a given timestamp. All tests share one server, database and data folder, so what one
 * test writes stays visible to the others.
 */
package art.servers.transactionsserver;

import art.library.model.devices.DevicePersistenceAction;
import art.library.model.devices.DevicePersistenceTimeless;
import art.library.model.devices.application.Application;
import art.library.model.devices.application.ApplicationInformation;
import art.library.model.transactions.alarms.DeviceAlarmCommands;
import art.library.persistence.PersistenceDatabase;
import art.library.utils.licence.Licence;
import art.servers.TestServer;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import static art.servers.TestServer.JSON;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AlarmsApplicationsMessagesTest {

    /**
     * Opened on the first database entry of the configuration that main loaded, so it reaches the
     * same database the server uses. The tests use it both to seed rows and to read back rows the
     * server wrote.
     */
    private static PersistenceDatabase database;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(settings -> {
            TestServer.writeUsers(List.of(Map.of("identifier", "root", "password", "r", "group", "it", "role", "Administrator")));
        });
        // Shared.configuration is filled in by main, so this line must come after
        // TestServer.start.
        database = new PersistenceDatabase(Shared.configuration.database.get(0));
        // The two timestamps fall on either side of 2000, the timestamp later given to
        // getApplicationsInformation. Only app3000 is newer (3000 > 2000), so only it is answered.
        for (long timestamp : new long[]{1000, 3000}) {
            Application application = new Application();
            application.information = new ApplicationInformation();
            application.information.identifier = "app" + timestamp;
            application.setLastTimestampInformationUpdate(timestamp);
            // Each application is stored as a DevicePersistenceTimeless row, so the identifiers
            // are app1000 and app3000.
            database.updateOrAddObject(new DevicePersistenceTimeless(application));
        }
    }

    /**
     * Fails with the body as the message unless the status is 200, then parses the body as JSON.
     */
    private static JsonNode ok(HttpResponse<String> response) throws Exception {
        assertEquals(200, response.statusCode(), response.body());
        return JSON.readTree(response.body());
    }

    @Test
    void alarmsAreGeneratedAtRootLoginAndGivenToRoot() throws Exception {
        // Before root logs in, getAlarmsInformation answers 500; the alarms only appear once
        // root's login has taken place.
        assertEquals(500, TestServer.call("getAlarmsInformation", null).statusCode());
        // Without secureUser=false, login takes the name and password encrypted with
        // Licence.encrypt. The alarm user configuration is then keyed by the encrypted name, as
        // the following queries show.
        String root = Licence.encrypt("root");
        ok(TestServer.call("login", TestServer.bodyContent(List.of(Map.of("username", root, "password", Licence.encrypt("r"))))));

        JsonNode alarms = ok(TestServer.call("getAlarmsInformation", null));
        // Eight alarms are expected, and the first one is alarm_offline for the Vehicle class.
        assertEquals(8, alarms.size());
        assertEquals("art.library.model.devices.vehicle.Vehicle", alarms.get(0).get("clazz").asText());
        assertEquals("alarm_offline", alarms.get(0).get("alarmName").asText());
        assertEquals(8, ok(TestServer.call("getAlarmsUserConfiguration?username=" + root, null)).size());
        // Sent as a body, getAlarmsUserConfiguration takes a list of encrypted usernames. Root
        // together with an unknown "x" still gives root's eight alarms, while an empty list gives
        // none.
        assertEquals(8, ok(TestServer.call("getAlarmsUserConfiguration", TestServer.bodyContent(List.of(root, "x")))).size());
        assertEquals(0, ok(TestServer.call("getAlarmsUserConfiguration", TestServer.bodyContent(List.of()))).size());
    }

    @Test
    void alarmActionIsAddedOnADeviceOfTheDatabase() throws Exception {
        // type=1 is read as a number. The answer is [true], and the row stored under identifier
        // app1000 holds DeviceAlarmCommands whose alarm is alarm_offline.
        assertEquals("true", ok(TestServer.call("addAlarmAction?device=app1000&alarm=alarm_offline&type=1", null)).get(0).asText());
        List<DevicePersistenceAction> laction = database.getObject(DevicePersistenceAction.class.getName(), "identifier = 'app1000'");
        assertEquals("alarm_offline", ((DeviceAlarmCommands) laction.get(0).action.commands).alarm);

        // A device missing from the database, and a type that is not a number, each answer a
        // plain-text message in the body rather than JSON.
        HttpResponse<String> unknown = TestServer.call("addAlarmAction?device=none&alarm=alarm_offline", null);
        assertEquals(500, unknown.statusCode());
        assertEquals("Device does not exist", unknown.body());
        HttpResponse<String> badType = TestServer.call("addAlarmAction?device=app1000&alarm=alarm_offline&type=x", null);
        assertEquals("Error inserting alarm action", badType.body());
    }

    @Test
    void applicationsChangedAfterTheTimestamp() throws Exception {
        // Without a timestamp, both seeded applications are answered; a timestamp that is not a
        // number answers 500.
        assertEquals(2, ok(TestServer.call("getApplications", null)).size());
        JsonNode information = ok(TestServer.call("getApplicationsInformation?timestamp=2000", null));
        assertEquals(1, information.size());
        assertEquals("app3000", information.get(0).get("identifier").asText());
        assertEquals(500, TestServer.call("getApplications?timestamp=x", null).statusCode());
    }

    @Test
    void clientMessagesAndPropertiesAreServedWhenNewer() throws Exception {
        // With no messages stored yet, the answer holds one ConfigurationLanguage whose messages
        // is null.
        assertEquals("[{\"messages\":null}]", TestServer.call("getConfigurationLanguage", null).body());
        String type = "art.library.model.transactions.messages.ConfigurationLanguage";
        // A typed parameter value is a two-element list: the class name first, then the object
        // itself.
        String hello = TestServer.body("configurationLanguage", List.of(type, Map.of("messages", Map.of("en", Map.of("Hello", "Hi")))));
        ok(TestServer.call("setConfigurationLanguage", hello));
        // A second set with an empty object follows, yet the get below still answers "Hi". So an
        // empty ConfigurationLanguage leaves the stored messages in place.
        ok(TestServer.call("setConfigurationLanguage", TestServer.body("configurationLanguage", List.of(type, Map.of()))));
        assertEquals("Hi", ok(TestServer.call("getConfigurationLanguage", null)).get(0).at("/messages/en/Hello").asText());
        // A timestamp one minute in the future is later than the file's last change, so the get
        // answers with no messages, as though nothing were stored.
        long later = System.currentTimeMillis() + 60000;
        assertEquals("[{\"messages\":null}]", TestServer.call("getConfigurationLanguage?timestamp=" + later, null).body());
        // A messages file that cannot be written (here a folder holds its name) is an error.
        File messages = new File("data/" + TestServer.APP + ".messagesclient.json");
        // The file is deleted and a folder of the same name is created in its place; both steps
        // must succeed before the failing set is tried.
        assertTrue(messages.delete() && messages.mkdir());
        assertEquals(500, TestServer.call("setConfigurationLanguage", hello).statusCode());

        // With no properties file the answer is an empty object. Once the propertiesclient file is
        // written directly on disk, getProperties serves its content without any set call.
        assertEquals("[{}]", TestServer.call("getProperties", null).body());
        JSON.writeValue(new File("data/" + TestServer.APP + ".propertiesclient.json"), Map.of("theme", "dark"));
        assertEquals("[{\"theme\":\"dark\"}]", TestServer.call("getProperties", null).body());
        assertEquals("[{}]", TestServer.call("getProperties?timestamp=" + later, null).body());
    }
}
