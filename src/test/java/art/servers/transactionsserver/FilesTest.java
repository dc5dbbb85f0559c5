/*
 * Starts the server with the "Video viewer" section removed from the settings, then checks the
 * file handlers on data/<app>/. addFile writes bytes sent as Base64 in the body. getFile answers
 * the raw bytes together with their MIME type. listFiles walks a folder including its subfolders,
 * and removeFile answers whether a file was deleted. A folder or name containing ".." is refused.
 * Each test works in a folder of its own, so the files that other tests write to the shared server
 * do not change its result.
 */
package art.servers.transactionsserver;

import art.servers.TestServer;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.TreeMap;

import static art.servers.TestServer.JSON;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Files under data/<app>/; this server has no "Video viewer" settings. */
class FilesTest {

    /**
     * Where the server keeps added files, relative to the working directory that is emptied at
     * start.
     */
    private static final String FOLDER = "data/" + TestServer.APP + "/";
    /**
     * Binary content saved with a png extension. The tests only compare the bytes written with the
     * bytes read back, and check the MIME type listed for it.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0};
    /**
     * Text content encoded as UTF-8, saved with an svg extension.
     */
    private static final byte[] SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\"/>".getBytes(StandardCharsets.UTF_8);

    @BeforeAll
    static void start() throws Exception {
        // Removing this section leaves getDefaultRecordingPath with no path to answer, which the
        // last test checks.
        TestServer.start(settings -> settings.remove("Video viewer"));
    }

    /**
     * The body-content value is the pair ["[B", Base64 text], the Java type name of a byte array
     * followed by the bytes. The folder, name and extension travel in the query.
     */
    private static HttpResponse<String> add(String query, byte[] data) throws Exception {
        return TestServer.call("addFile?" + query, TestServer.body("body-content", List.of("[B", Base64.getEncoder().encodeToString(data))));
    }

    @Test
    void addFileWritesTheBytesUnderTheDataFolder() throws Exception {
        // Folder "added", name "dot" and extension "png" become the file data/<app>/added/dot.png.
        assertEquals("[true]", add("folder=added&name=dot&extension=png", PNG).body());
        assertArrayEquals(PNG, Files.readAllBytes(new File(FOLDER + "added/dot.png").toPath()));
    }

    @Test
    void getFileAnswersTheRawBytesWithTheirMime() throws Exception {
        add("folder=read&name=logo&extension=svg", SVG);
        HttpResponse<byte[]> response = TestServer.callBytes("getFile?folder=read&name=logo&extension=svg", null);
        assertEquals("image/svg+xml", response.headers().firstValue("Content-Type").orElse(""));
        assertArrayEquals(SVG, response.body());
    }

    @Test
    void listFilesGivesEachFileOfTheFolderWithItsFolderAndMime() throws Exception {
        add("folder=listed&name=dot&extension=png", PNG);
        // The nested folder listed/sub and the sibling folder "other" show that the listing
        // includes subfolders and leaves out anything outside the folder asked for.
        add("folder=listed/sub&name=logo&extension=svg", SVG);
        add("folder=other&name=dot&extension=png", PNG);
        HttpResponse<String> response = TestServer.call("listFiles?folder=listed", null);
        assertEquals(200, response.statusCode(), response.body());
        // A TreeMap sorts by key, so the final string compares equal whatever order listFiles
        // answers in.
        TreeMap<String, String> files = new TreeMap<>();
        for (JsonNode file : JSON.readTree(response.body())) {
            String folder = file.get("folder").asText(), name = file.get("name").asText(), extension = file.get("extension").asText();
            // The folder as answered ends with "/", so for example "listed/sub/" + "logo" + ".svg"
            // gives the key listed/sub/logo.svg.
            files.put(folder + name + "." + extension, file.get("mime").asText());
            // Each listed entry is fed straight back to getFile, which shows that getFile accepts
            // the folder form that listFiles answers.
            byte[] read = TestServer.callBytes("getFile?folder=" + folder + "&name=" + name + "&extension=" + extension, null).body();
            assertArrayEquals(extension.equals("png") ? PNG : SVG, read);
        }
        assertEquals("{listed/dot.png=image/png, listed/sub/logo.svg=image/svg+xml}", files.toString());
    }

    @Test
    void removeFileDeletesItOnce() throws Exception {
        add("folder=removed&name=dot&extension=png", PNG);
        assertEquals("[true]", TestServer.call("removeFile?folder=removed&name=dot&extension=png", null).body());
        assertFalse(new File(FOLDER + "removed/dot.png").exists());
        // The second removal finds nothing and answers [false] rather than an error.
        assertEquals("[false]", TestServer.call("removeFile?folder=removed&name=dot&extension=png", null).body());
    }

    @Test
    void pathsLeadingOutsideTheDataFolderAreRefused() throws Exception {
        // Both a name and a folder containing ".." are refused; the check after these two lines
        // shows that neither target file was created.
        assertEquals("Invalid file name", add("name=../evil&extension=txt", PNG).body());
        assertEquals("Invalid file name", add("folder=../..&name=evil&extension=txt", PNG).body());
        assertFalse(new File("data/evil.txt").exists() || new File("evil.txt").exists());
        // getFile and removeFile aimed at the settings file in the working directory are refused,
        // and that file is still present afterwards.
        assertEquals("Invalid file name", TestServer.call("getFile?folder=..&name=" + TestServer.APP + "&extension=json", null).body());
        assertEquals("Invalid file name", TestServer.call("removeFile?folder=../..&name=" + TestServer.APP + "&extension=json", null).body());
        assertTrue(new File(TestServer.APP + ".json").exists());
        HttpResponse<String> response = TestServer.call("listFiles?folder=..", null);
        // listFiles refuses with its own message, "Invalid folder", while the other handlers
        // answer "Invalid file name".
        assertEquals(500, response.statusCode());
        assertEquals("Invalid folder", response.body());
    }

    @Test
    void noVideoViewerSettingsGivesNoDefaultRecordingPath() throws Exception {
        // With no Video viewer section the handler answers 500 and a plain message.
        HttpResponse<String> response = TestServer.call("getDefaultRecordingPath", null);
        assertEquals(500, response.statusCode());
        assertEquals("the default route could not be obtained", response.body());
    }
}
