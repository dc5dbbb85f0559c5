/*
 * Integration tests for the VMS message and pictogram libraries: adding, filtering by name, folder
 * and type, listing folders and types, renaming folders, removing entries, and device-based
 * lookups that render messages as images. The tests share one server and one library, so they run
 * in a fixed order: the first needs the libraries still empty, and later counts and folder sets
 * depend on what earlier tests added. Entries are matched by their folder, name and type.
 */
package art.servers.transactionsserver;

import art.library.model.devices.DeviceInformation;
import art.library.model.devices.DevicePersistenceTimeless;
import art.library.model.devices.geographicarea.GeographicArea;
import art.library.model.devices.vms.general.VmsGeneral;
import art.library.model.devices.vms.general.VmsGeneralInformation;
import art.library.persistence.PersistenceDatabase;
import art.library.persistence.PersistenceDatabaseParameters;
import art.servers.TestServer;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import static art.servers.TestServer.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VmsLibrariesTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    static String q(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * With field null, each element's own text is taken, for answers that are plain string lists
     * such as folders and types.
     */
    static Set<String> texts(JsonNode array, String field) {
        Set<String> set = new TreeSet<>();
        array.forEach(n -> set.add(field == null ? n.asText() : n.get(field).asText()));
        return set;
    }

    /**
     * Map.of rejects nulls, so an entry without folder is built without the "folder" key.
     */
    static Map<String, Object> item(String folder, String name, String type) {
        return folder == null ? Map.of("name", name, "type", type) : Map.of("folder", folder, "name", name, "type", type);
    }

    @Test
    @Order(1)
    void typesOfEmptyLibrariesAreEmptyLists() throws Exception {
        // Runs first, before any test adds entries, so both type lists are still empty.
        assertEquals("[]", ok("getVmsGeneralCommandsMessageTypes", null).toString());
        assertEquals("[]", ok("getVmsGeneralCommandsPictogramTypes", null).toString());
    }

    @Test
    @Order(2)
    void messagesAreAddedFilteredListedAndRemoved() throws Exception {
        String add = TestServer.bodyContent(List.of(item("a", "O'Brien", "M1"), item("a/b", "m2", "M1"), item("a", "m3", "M2"), item(null, "m4", "M2")));
        assertEquals("[true]", ok("addVmsGeneralCommandsMessages", add).toString());

        // Test 1 added nothing, so exactly these four messages exist.
        assertEquals(4, ok("getVmsGeneralCommandsMessages", null).size());
        // The name filter matches part of a name, apostrophe included, without any "_like" flag.
        assertEquals(Set.of("O'Brien"), texts(ok("getVmsGeneralCommandsMessages?name=" + q("'Bri"), null), "name"));
        // The folder is matched exactly (no subfolders); a message sent without folder is kept in "".
        assertEquals(Set.of("O'Brien", "m3"), texts(ok("getVmsGeneralCommandsMessages?folder=a", null), "name"));
        assertEquals(Set.of("O'Brien"), texts(ok("getVmsGeneralCommandsMessages?folder=a&type=M1", null), "name"));
        assertEquals(Set.of("m4"), texts(ok("getVmsGeneralCommandsMessages?folder=", null), "name"));

        // Folders are listed per type: M1 has "a" and "a/b".
        assertEquals(Set.of("a", "a/b"), texts(ok("getVmsGeneralCommandsMessagesFolders?type=M1", null), null));
        // Without a type no folders are listed.
        assertEquals("[]", ok("getVmsGeneralCommandsMessagesFolders", null).toString());
        assertTrue(texts(ok("getVmsGeneralCommandsMessageTypes", null), null).containsAll(Set.of("M1", "M2")));

        // Removing m4 needs only its name and type, with no folder given.
        assertEquals("[true]", ok("removeVmsGeneralCommandsMessages", TestServer.bodyContent(List.of(item(null, "m4", "M2")))).toString());
        assertEquals(Set.of("m3"), texts(ok("getVmsGeneralCommandsMessages?type=M2", null), "name"));
    }

    @Test
    @Order(3)
    void renamingAMessagesFolderMovesItAndItsSubfoldersOfThatTypeOnly() throws Exception {
        // "rs" shares a prefix with "r" without being its subfolder, and "w" lies in "r" under a
        // different type.
        ok("addVmsGeneralCommandsMessages", TestServer.bodyContent(List.of(item("r", "x", "R1"), item("r/s", "y", "R1"), item("rs", "z", "R1"), item("r", "w", "R2"))));
        // Renames "r" to "n'ew" for type R1 only, moving the subfolder "r/s" to "n'ew/s".
        assertEquals("[true]", ok("renameVmsGeneralCommandsMessagesFolder?selectedPath=r&newPath=" + q("n'ew") + "&type=R1", null).toString());
        Set<String> folders = texts(ok("getVmsGeneralCommandsMessagesFolders?type=R1", null), null);
        assertTrue(folders.contains("n'ew") && folders.contains("rs") && !folders.contains("r") && !folders.contains("r/s"), folders.toString());
        assertEquals(Set.of("x"), texts(ok("getVmsGeneralCommandsMessages?name=x&folder=" + q("n'ew"), null), "name"));
        assertEquals(Set.of("y"), texts(ok("getVmsGeneralCommandsMessages?folder=" + q("n'ew/s"), null), "name"));
        // The R2 entry in "r" is not moved.
        assertEquals(Set.of("r"), texts(ok("getVmsGeneralCommandsMessagesFolders?type=R2", null), null));
    }

    @Test
    @Order(4)
    void deviceJobsUseTheResolutionTypeOfAVms() throws Exception {
        PersistenceDatabaseParameters parameters = new PersistenceDatabaseParameters();
        // Opens the test database named by the test.database system property, to store devices the
        // server can then look up.
        parameters.url = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("test.database");
        parameters.user = "postgres";
        parameters.password = "";
        PersistenceDatabase database = new PersistenceDatabase(parameters);
        VmsGeneral vms = new VmsGeneral();
        vms.information = new VmsGeneralInformation();
        vms.information.setIdentifier("vms1");
        // vms1 uses resolution type D1, so message lookups for this device use type D1.
        vms.information.resolutionType = "D1";
        database.updateOrAddObject(new DevicePersistenceTimeless(vms));
        // area1 exists but is not a VMS, so the calls below can reject it.
        GeographicArea area = new GeographicArea();
        area.information = new DeviceInformation();
        area.information.setIdentifier("area1");
        database.updateOrAddObject(new DevicePersistenceTimeless(area));

        ok("addVmsGeneralCommandsMessages", TestServer.bodyContent(List.of(item("d", "one", "D1"), item("e", "two", "D1"), item("d", "three", "D2"))));
        // Only D1 messages count: "three" is D2, and "d" shows up here because of "one".
        assertEquals(Set.of("d", "e"), texts(ok("getVmsGeneralCommandsMessagesFoldersDevice?identifier=vms1", null), null));
        // Without a device the given type is used.
        assertEquals(Set.of("d"), texts(ok("getVmsGeneralCommandsMessagesFoldersDevice?type=D2", null), null));

        // Renders the D1 messages in folder "d" for vms1 at the requested 40×12 size; only "one"
        // qualifies.
        JsonNode images = ok("getVmsGeneralCommandsMessagesDeviceFolder?device=vms1&folder=d&width=40&height=12", null);
        assertEquals(1, images.size());
        assertEquals("one", images.get(0).get("name").asText());
        assertEquals("png", images.get(0).get("imageType").asText());
        // The image arrives as base64 text, which binaryValue decodes to PNG bytes.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(images.get(0).get("image").binaryValue()));
        assertEquals(40, image.getWidth());
        assertEquals(12, image.getHeight());

        // Each endpoint takes the device as either "identifier" or "device"; both names are used
        // here, the reverse of the calls above.
        for (String path : List.of("getVmsGeneralCommandsMessagesFoldersDevice?device=area1", "getVmsGeneralCommandsMessagesDeviceFolder?identifier=area1")) {
            HttpResponse<String> refused = TestServer.call(path, null);
            assertEquals(500, refused.statusCode());
            assertEquals("Device is not a VMS", refused.body());
        }
        // An identifier that matches no device also fails with 500.
        assertEquals(500, TestServer.call("getVmsGeneralCommandsMessagesFoldersDevice?identifier=nobody", null).statusCode());
    }

    @Test
    @Order(5)
    void pictogramsAreAddedFilteredRenamedAndRemoved() throws Exception {
        // Five pictograms; "pq" is not a subfolder of "p", and "v" has no folder.
        String add = TestServer.bodyContent(List.of(item("p", "it's", "P1"), item("p/q", "x", "P1"), item("pq", "y", "P1"), item("p", "w", "P2"), item(null, "v", "P1")));
        assertEquals("[true]", ok("addVmsGeneralCommandsPictogram", add).toString());
        assertEquals(5, ok("getVmsGeneralCommandsPictogram", null).size());
        // Partial name "t's" combined with type P1 finds only "it's".
        assertEquals(Set.of("it's"), texts(ok("getVmsGeneralCommandsPictogram?name=" + q("t's") + "&type=P1", null), "name"));
        // Without a type, folder "p" matches exactly: entries of both types, and not those in
        // "p/q".
        assertEquals(Set.of("it's", "w"), texts(ok("getVmsGeneralCommandsPictogram?folder=p", null), "name"));
        // The folderless "v" is listed under the empty folder "".
        assertEquals(Set.of("", "p", "p/q", "pq"), texts(ok("getVmsGeneralCommandsPictogramFolders?type=P1", null), null));
        assertEquals(Set.of("P1", "P2"), texts(ok("getVmsGeneralCommandsPictogramTypes", null), null));

        // The renamed prefix is replaced and the rest of a subfolder is kept; "pq" and the other type stay.
        assertEquals("[true]", ok("renameVmsGeneralCommandsPictogramFolder?selectedPath=p&newPath=r&type=P1", null).toString());
        assertEquals(Set.of("", "r", "r/q", "pq"), texts(ok("getVmsGeneralCommandsPictogramFolders?type=P1", null), null));
        assertEquals(Set.of("p"), texts(ok("getVmsGeneralCommandsPictogramFolders?type=P2", null), null));

        // x is removed under its folder after the rename, "r/q", and v with no folder.
        String remove = TestServer.bodyContent(List.of(item("r/q", "x", "P1"), item(null, "v", "P1")));
        assertEquals("[true]", ok("removeVmsGeneralCommandsPictogram", remove).toString());
        // P1 now holds "it's" (moved to "r") and "y" (still in "pq").
        assertEquals(Set.of("it's", "y"), texts(ok("getVmsGeneralCommandsPictogram?type=P1", null), "name"));
    }
}
