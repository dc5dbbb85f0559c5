/*
 * Integration tests for the video part of user configuration: setting it for several users,
 * appending and deleting camera presets, and the default recording path. Five users with password
 * "pw" are written to the users file before start, and each test works on its own user so that
 * presets added by one test never show up in another. Users are named in the body by their
 * encrypted identifiers, and results are read back through getUsers.
 */
package art.servers.transactionsserver;

import art.library.utils.licence.Licence;
import art.servers.TestServer;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static art.servers.TestServer.JSON;
import static org.junit.jupiter.api.Assertions.assertEquals;

class VideoTest {

    /**
     * Type name sent with a preset in the [type name, value] pair form.
     */
    private static final String PRESET = "art.library.model.devices.cctv.camera.CameraInformationPreset";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(settings -> {
            List<Map<String, String>> lusers = new ArrayList<>();
            for (String name : List.of("ann", "ben", "cid", "dan", "eve")) lusers.add(Map.of("identifier", name, "password", "pw"));
            TestServer.writeUsers(lusers);
        });
    }

    /** The body naming the users by their identifiers (kept encrypted), plus more parameters. */
    private static String users(List<String> lname, Object... more) throws Exception {
        // The names are encrypted in the order given, and the extra parameters follow body-content
        // as name/value pairs.
        List<String> lidentifier = new ArrayList<>();
        for (String name : lname) lidentifier.add(Licence.encrypt(name));
        List<Object> parameters = new ArrayList<>(List.of("body-content", JSON.writeValueAsString(lidentifier)));
        parameters.addAll(List.of(more));
        return TestServer.body(parameters.toArray());
    }

    /**
     * Reads one user through getUsers and returns its preset identifiers as a list string such as
     * "[1, 2]"; path() yields an empty node when any level is missing, so a user without presets
     * gives "[]".
     */
    private static String presets(String name) throws Exception {
        HttpResponse<String> response = TestServer.call("getUsers", users(List.of(name)));
        assertEquals(200, response.statusCode(), response.body());
        List<Integer> lidentifier = new ArrayList<>();
        for (JsonNode preset : JSON.readTree(response.body()).get(0).path("configuration").path("video").path("lpresets")) {
            lidentifier.add(preset.get("identifier").asInt());
        }
        return lidentifier.toString();
    }

    private static HttpResponse<String> add(int identifier, String... lname) throws Exception {
        // The preset sent holds only an identifier.
        return TestServer.call("addCameraInformationPresetOfLoggedUsers", users(List.of(lname), "preset", List.of(PRESET, Map.of("identifier", identifier))));
    }

    private static HttpResponse<String> delete(int identifier, String... lname) throws Exception {
        // The preset to delete is chosen by its identifier in the query string.
        return TestServer.call("deleteCameraInformationPresetOfLoggedUsers?presetIdentifier=" + identifier, users(List.of(lname)));
    }

    @Test
    void setUserConfigurationVideoGivesTheNamedUsersTheSettings() throws Exception {
        Object video = List.of("art.library.model.devices.user.configuration.UserConfigurationVideo",
                Map.of("lpresets", List.of(Map.of("identifier", 1), Map.of("identifier", 2))));
        HttpResponse<String> response = TestServer.call("setUserConfigurationVideo", users(List.of("ann", "ben"), "video", video));
        assertEquals("[true]", response.body());
        assertEquals("[1, 2]", presets("ann"));
        assertEquals("[1, 2]", presets("ben"));
        // A user that cannot be updated turns the answer false.
        assertEquals("[false]", TestServer.call("setUserConfigurationVideo", users(List.of("ann", "nobody"), "video", video)).body());
    }

    @Test
    void addedPresetIsAppendedToEachNamedUser() throws Exception {
        // Each preset added is appended after the existing ones, in the order added.
        assertEquals("[true]", add(4, "cid").body());
        assertEquals("[true]", add(5, "cid").body());
        assertEquals("[4, 5]", presets("cid"));
    }

    @Test
    void deleteRemovesEveryPresetWithThatIdentifier() throws Exception {
        add(7, "dan");
        add(8, "dan");
        // The second preset 7 is kept as a duplicate, and a single delete of 7 removes both
        // copies.
        add(7, "dan");
        assertEquals("[true]", delete(7, "dan").body());
        assertEquals("[8]", presets("dan"));
    }

    @Test
    void nothingDeletedAnswersFalseAndUnknownUserFails() throws Exception {
        add(3, "eve");
        // A delete that finds nothing answers false.
        assertEquals("[false]", delete(9, "eve").body());
        // eve's preset 3 is still removed (her list is "[]" below), but the unknown user makes the
        // answer false.
        assertEquals("[false]", delete(3, "eve", "nobody").body());
        assertEquals("[]", presets("eve"));

        HttpResponse<String> response = add(3, "nobody");
        // Adding a preset for an unknown user fails with 500 and this exact body.
        assertEquals(500, response.statusCode());
        assertEquals("error adding user preset", response.body());
    }

    @Test
    void defaultRecordingPathIsTheVideoViewerSetting() throws Exception {
        // The answer is a one-element JSON array holding the path.
        assertEquals("[\"recordings\"]", TestServer.call("getDefaultRecordingPath", null).body());
    }
}
