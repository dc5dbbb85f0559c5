package art.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Starts the server once per test JVM (each test class runs in a JVM of its own) the way main does, in the
 * scratch working directory target/test-work, against the tests' own database, and calls it over HTTP.
 */
public final class TestServer {

    public static final String APP = "art.servers.transactionsserver";
    public static final ObjectMapper JSON = new ObjectMapper();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static int port;

    private TestServer() {
    }

    /** What a test class sets up after the working directory is emptied and before main runs: settings and files. */
    public interface Setup {
        void accept(ObjectNode settings) throws Exception;
    }

    public static void start() throws Exception {
        start(settings -> { });
    }

    /** Empties the working directory and the database, writes the settings (edited by the caller) and runs main. */
    public static synchronized void start(Setup edit) throws Exception {
        if (port != 0) return;
        try (Stream<Path> files = Files.walk(Path.of("").toAbsolutePath())) {
            Path root = Path.of("").toAbsolutePath();
            files.filter(p -> !p.equals(root)).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        String url = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("test.database", "transactionsserver_test");
        try (Connection connection = DriverManager.getConnection(url, "postgres", "");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
        }
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ObjectNode settings = JSON.createObjectNode();
        settings.putObject("General").put("Language", "en");
        settings.putObject("Listener").put("Address", "127.0.0.1").put("Port", port).put("Address external", "127.0.0.1").put("Port external", port);
        settings.putArray("Database").addObject().put("Url", url).put("User", "postgres").put("Password", "");
        settings.putArray("SMTP");
        settings.putObject("Video viewer").put("Default recording path", "recordings");
        edit.accept(settings);
        JSON.writeValue(new File(APP + ".json"), settings);
        TransactionsServer.main(new String[0]);
    }

    /** Writes the users file data/<app>.users.json (plain identifiers and passwords) that main reads at start. */
    public static void writeUsers(Object users) throws Exception {
        Files.createDirectories(Path.of("data"));
        JSON.writeValue(new File("data/" + APP + ".users.json"), users);
    }

    /** A request body holding the parameters given as name, value, name, value...; a value that is a JsonNode is written as it is. */
    public static String body(Object... nameValue) {
        ArrayNode array = JSON.createArrayNode();
        for (int i = 0; i < nameValue.length; i += 2) {
            ObjectNode parameter = array.addObject().put("name", (String) nameValue[i]);
            parameter.set("value", JSON.valueToTree(nameValue[i + 1]));
        }
        return array.toString();
    }

    /** A body holding only "body-content", the JSON text of the value. */
    public static String bodyContent(Object value) throws Exception {
        return body("body-content", JSON.writeValueAsString(value));
    }

    public static HttpResponse<String> call(String pathAndQuery, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/" + pathAndQuery));
        request = body == null ? request.GET() : request.POST(HttpRequest.BodyPublishers.ofString(body));
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Calls the server and answers the JSON it sent back, failing unless the status is 200. */
    public static JsonNode ok(String pathAndQuery, String body) throws Exception {
        HttpResponse<String> response = call(pathAndQuery, body);
        if (response.statusCode() != 200) throw new AssertionError(response.statusCode() + ": " + response.body());
        return JSON.readTree(response.body());
    }

    public static HttpResponse<byte[]> callBytes(String pathAndQuery, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/" + pathAndQuery));
        request = body == null ? request.GET() : request.POST(HttpRequest.BodyPublishers.ofString(body));
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }
}
