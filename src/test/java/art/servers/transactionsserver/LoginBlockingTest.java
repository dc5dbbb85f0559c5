/*
 * Turns the login blocked manager on, with a maximum of 2 failed logins per user, 3 per address
 * and five minutes before each is unlocked. Two GreenMail SMTP servers run on free ports to
 * receive the notifications. The blocked-users and blocked-addresses files are written in setup
 * with counts from an earlier run, so the server reads them at start. The users file is keyed by
 * encrypted name and the addresses file by address. The tests share one server and both files, so
 * each test uses users and addresses of its own.
 */
package art.servers.transactionsserver;

import art.library.utils.licence.Licence;
import art.servers.TestServer;

import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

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

/** Manager activated: 2 failed logins block a user, 3 an address; notifications go through two SMTP servers. */
class LoginBlockingTest {

    /**
     * The two files, in the working directory, where the server keeps its counts.
     */
    static final String USERS = TestServer.APP + "-blocked-users.json", ADDRESSES = TestServer.APP + "-blocked-addresses.json";
    /**
     * dynamicPort gives each GreenMail its own free port, so both can run at once.
     */
    static final List<GreenMail> SMTP = List.of(new GreenMail(ServerSetupTest.SMTP.dynamicPort()), new GreenMail(ServerSetupTest.SMTP.dynamicPort()));

    @BeforeAll
    static void start() throws Exception {
        // hourAgo is far longer ago than the five minutes after which users and addresses are
        // unlocked.
        long now = System.currentTimeMillis(), hourAgo = now - 3_600_000;
        TestServer.start(settings -> {
            // The values set a maximum of 2 failed logins per user and 3 per address, and send
            // notifications to two addresses.
            settings.putObject("Login blocked manager").put("Activated", true).put("Minutes unlock user", 5).put("Minutes unlock address", 5)
                    .put("MAXIMUM user login attemps", 2).put("MAXIMUM address login attemps", 3)
                    .putArray("Notification mails").add("admin@example.org").add("ops@example.org");
            // Each SMTP server is started before its port is written, and each becomes one entry
            // of the SMTP list.
            for (GreenMail smtp : SMTP) {
                smtp.start();
                settings.withArray("SMTP").addObject().put("Host", "127.0.0.1").put("Port", smtp.getSmtp().getPort()).put("From", "server@example.org");
            }
            // Plain names, each with the password "pw-" followed by the name.
            TestServer.writeUsers(List.of("alice", "bob", "carol", "dave").stream()
                    .map(u -> Map.of("identifier", u, "password", "pw-" + u, "group", "operators")).toList());
            // Counts left by an earlier run: erin's lone attempt is old, frank's is recent, dave is blocked since long ago.
            JSON.writeValue(new File(USERS), Map.of(enc("erin"), failed("erin", 1, hourAgo), enc("frank"), failed("frank", 1, now), enc("dave"), failed("dave", 5, hourAgo)));
            // ws-old has 2 attempts, under the maximum of 3, made an hour ago; ws-bad has 9, over
            // it.
            JSON.writeValue(new File(ADDRESSES), Map.of("ws-old", Map.of("loginAddress", "ws-old", "attempts", 2, "timestamp", hourAgo),
                    "ws-bad", Map.of("loginAddress", "ws-bad", "attempts", 9, "timestamp", hourAgo)));
        });
    }

    /**
     * One entry of the users file: the encrypted username, the plain name, the attempt count and
     * timestampEnd.
     */
    static Map<String, Object> failed(String name, int attempts, long timestamp) throws Exception {
        return Map.of("username", enc(name), "name", name, "attempts", attempts, "timestampEnd", timestamp);
    }

    static String enc(String text) throws Exception {
        return Licence.encrypt(text);
    }

    /**
     * query is appended after secureUser=false, for example "&computer=ws-a".
     */
    static HttpResponse<String> login(String user, String password, String query) throws Exception {
        return TestServer.call("login?secureUser=false" + query, TestServer.bodyContent(List.of(Map.of("username", user, "password", password))));
    }

    /** The sorted recipients, on one SMTP server, of the notifications whose body holds text. */
    static List<String> recipients(GreenMail smtp, String text) throws Exception {
        List<String> result = new ArrayList<>();
        for (MimeMessage message : smtp.getReceivedMessages()) {
            // Only the first recipient of each message is taken, so one message per recipient is
            // expected.
            if (message.getContent().toString().contains(text)) {
                assertEquals("Login blocked", message.getSubject());
                result.add(message.getAllRecipients()[0].toString());
            }
        }
        // Sorting lets the result be compared with a list whatever order the mails arrived in.
        return result.stream().sorted().toList();
    }

    /**
     * Calls handler with GET and collects field from each element of the answer.
     */
    static List<String> values(String handler, String field) throws Exception {
        List<String> result = new ArrayList<>();
        JSON.readTree(TestServer.call(handler, null).body()).forEach(n -> result.add(n.get(field).asText()));
        return result;
    }

    @Test
    void userBlockedAtItsMaximumIsRefusedWithTheRightPasswordUntilUnlocked() throws Exception {
        assertEquals("The provided user or password are not valid", login("alice", "wrong", "").body());
        login("alice", "wrong", "");
        // Two failures reach the maximum of 2, so even the right password is now refused.
        assertEquals("blocked user", login("alice", "pw-alice", "").body());
        assertTrue(values("getBlockedUsers", "name").contains("alice"));
        JsonNode saved = JSON.readTree(new File(USERS)).get(enc("alice"));
        // The count is 3: the refused login with the right password is counted as well.
        assertEquals(3, saved.get("attempts").asInt());
        assertTrue(saved.get("timestampEnd").asLong() > System.currentTimeMillis() - 60_000);
        // Without a "computer" parameter the caller's IP address is the one counted.
        assertEquals("127.0.0.1", saved.get("console").asText());
        assertTrue(JSON.readTree(new File(ADDRESSES)).has("127.0.0.1"));
        // One mail to each notification address, through each SMTP server, though the count went past the maximum.
        for (GreenMail smtp : SMTP) {
            assertEquals(List.of("admin@example.org", "ops@example.org"), recipients(smtp, "User account alice is blocked"));
        }

        // unlockUsers takes plain names. Afterwards the right password logs in and alice's entry
        // is gone from the file.
        assertEquals("[true]", TestServer.call("unlockUsers", TestServer.bodyContent(List.of("alice"))).body());
        assertEquals(200, login("alice", "pw-alice", "").statusCode());
        assertFalse(JSON.readTree(new File(USERS)).has(enc("alice")));
    }

    @Test
    void addressBlockedAtItsMaximumRefusesEveryUserUntilUnlocked() throws Exception {
        // Four failures by bob from ws-a exceed the address maximum of 3. Carol is then refused
        // from ws-a but logs in from ws-b, so the block is on the address and not on carol.
        for (int i = 0; i < 4; i++) {
            login("bob", "wrong", "&computer=ws-a");
        }
        assertEquals("blocked address", login("carol", "pw-carol", "&computer=ws-a").body());
        assertEquals(200, login("carol", "pw-carol", "&computer=ws-b").statusCode());
        assertTrue(values("getBlockedIPAddresses", "loginAddress").contains("ws-a"));
        for (GreenMail smtp : SMTP) {
            assertEquals(List.of("admin@example.org", "ops@example.org"), recipients(smtp, "Address IP ws-a is blocked"));
        }

        // unlockIPAddresses takes the address names as they were sent in computer.
        assertEquals("[true]", TestServer.call("unlockIPAddresses", TestServer.bodyContent(List.of("ws-a"))).body());
        assertEquals(200, login("carol", "pw-carol", "&computer=ws-a").statusCode());
        assertFalse(values("getBlockedIPAddresses", "loginAddress").contains("ws-a"));
    }

    @Test
    void countsAreReadBackAtStartAndOldAttemptsBelowTheMaximumExpire() throws Exception {
        // The blocker's first check runs as it starts; wait for it rather than for the minute.
        for (int i = 0; i < 50 && JSON.readTree(new File(USERS)).has(enc("erin")); i++) {
            // The loop stops once erin's entry is gone, or after 50 waits of 100 ms; the
            // assertions that follow fail if she is still there.
            Thread.sleep(100);
        }
        JsonNode users = JSON.readTree(new File(USERS)), addresses = JSON.readTree(new File(ADDRESSES));
        // erin's single attempt is old and below the maximum, so it is dropped. frank's single
        // attempt is recent, so it is kept. dave's 5 attempts are above the maximum, so they are
        // kept even though they are old. In the same way ws-old (2, old) is dropped and ws-bad (9)
        // is kept.
        assertFalse(users.has(enc("erin")));
        assertTrue(users.has(enc("frank")) && users.has(enc("dave")));
        assertFalse(addresses.has("ws-old"));
        assertTrue(addresses.has("ws-bad"));

        // dave is blocked both as a user and from ws-bad. From ws-bad the answer is "blocked
        // address", and only from another address is it "blocked user".
        assertEquals("blocked address", login("dave", "pw-dave", "&computer=ws-bad").body());
        assertEquals("blocked user", login("dave", "pw-dave", "&computer=ws-c").body());
        List<String> blocked = values("getBlockedUsers", "name");
        // Only dave is listed as blocked; frank's single attempt is below the maximum.
        assertTrue(blocked.contains("dave") && !blocked.contains("frank"), blocked.toString());
    }
}
