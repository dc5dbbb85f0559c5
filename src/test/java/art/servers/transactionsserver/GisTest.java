/*
 * Exercises the GIS configuration handlers: create, read, update, exist and delete for geolines
 * and for external layers, plus the two layer queries. Typed arrays are sent as [Java array type
 * name, elements], using GEOLINES, LAYERS, "[I" and "[Ljava.lang.String;". The names "o'layer" and
 * "o'sm" carry an apostrophe, and the tests check that the handlers still find them. refuse adds a
 * constraint and a delete trigger directly in the database, after which writes fail and the
 * handlers answer [false] instead of an error. All tests share one server and database.
 */
package art.servers.transactionsserver;

import art.library.persistence.PersistenceDatabaseParameters;
import art.servers.TestServer;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static art.servers.TestServer.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

class GisTest {

    /**
     * The Java binary name of a GeoLine array, sent as the first element of a typed value.
     */
    static final String GEOLINES = "[Lart.library.model.transactions.gis.GeoLine;";
    static final String LAYERS = "[Lart.library.model.transactions.gis.ExternalLayer;";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * A geoline as a map of the four fields used here. What readConfigurationGeoline answers
     * converts to a map equal to this one, so the answer carries exactly these fields.
     */
    static Map<String, Object> line(int id, String layer, int zoom, int width) {
        return Map.of("id", id, "layer", layer, "zoom", zoom, "width", width);
    }

    /**
     * Collects the id of each element in the order the server answered, so the assertions that use
     * it also check the order.
     */
    static List<Integer> ids(JsonNode array) {
        List<Integer> lid = new ArrayList<>();
        array.forEach(n -> lid.add(n.get("id").asInt()));
        return lid;
    }

    /** Makes the tests' database refuse the rows of the table that break the check, and deleting the rows that match the condition. */
    static void refuse(String table, String check, String condition) throws Exception {
        // Uses the database settings that main loaded, so the constraint and trigger land on the
        // server's own database.
        PersistenceDatabaseParameters database = Shared.configuration.database.get(0);
        try (Connection connection = DriverManager.getConnection(database.url, database.user, database.password);
             Statement statement = connection.createStatement()) {
            // The check fails any insert or update that breaks it. The trigger raises an exception
            // before deleting any row that matches condition, where OLD is the row being deleted.
            // For example, refuse("geoline", "width < 100", "OLD.id = 2") rejects a width of 100
            // and rejects deleting id 2.
            statement.execute("ALTER TABLE " + table + " ADD CHECK (" + check + "); CREATE OR REPLACE FUNCTION refuse() RETURNS trigger LANGUAGE plpgsql AS $$BEGIN RAISE EXCEPTION 'refused'; END$$; "
                    + "CREATE TRIGGER refuse BEFORE DELETE ON " + table + " FOR EACH ROW WHEN (" + condition + ") EXECUTE FUNCTION refuse()");
        }
    }

    @Test
    void geolinesAreCreatedReadUpdatedAndDeleted() throws Exception {
        String create = TestServer.body("lGeoLine", List.of(GEOLINES, List.of(line(1, "roads", 2, 3), line(2, "roads", 2, 4))));
        assertEquals("[true]", ok("createConfigurationGeoline", create).toString());
        // readConfigurationGeoline takes id as a plain parameter and answers an array whose first
        // element is the geoline.
        assertEquals(line(2, "roads", 2, 4), TestServer.JSON.convertValue(ok("readConfigurationGeoline", TestServer.body("id", 2)).get(0), Map.class));

        String update = TestServer.body("lGeoLine", List.of(GEOLINES, List.of(line(2, "roads", 5, 9))));
        assertEquals("[true]", ok("updateConfigurationGeoline", update).toString());
        assertEquals(9, ok("readConfigurationGeoline", TestServer.body("id", 2)).get(0).get("width").asInt());

        assertEquals("[true]", ok("existConfigurationGeoline", TestServer.body("id", 1)).toString());
        // Deleting ids 1 and 7 answers [true] even though no geoline 7 exists.
        assertEquals("[true]", ok("deleteConfigurationGeoline", TestServer.body("lId", List.of("[I", List.of(1, 7)))).toString());
        assertEquals("[false]", ok("existConfigurationGeoline", TestServer.body("id", 1)).toString());
        assertEquals("[true]", ok("existConfigurationGeoline", TestServer.body("id", 2)).toString());
        // An id with no geoline is an error, not an empty answer.
        assertEquals(500, TestServer.call("readConfigurationGeoline", TestServer.body("id", 1)).statusCode());

        // What the database refuses to store or to delete is answered false.
        refuse("geoline", "width < 100", "OLD.id = 2");
        // A width of 100 breaks width < 100, so the insert fails and the create answers [false].
        assertEquals("[false]", ok("createConfigurationGeoline", TestServer.body("lGeoLine", List.of(GEOLINES, List.of(line(3, "roads", 2, 100))))).toString());
        // Geoline 2 is still present from earlier in this test, and the trigger refuses to delete
        // it.
        assertEquals("[false]", ok("deleteConfigurationGeoline", TestServer.body("lId", List.of("[I", List.of(2)))).toString());
    }

    @Test
    void layerQueriesFilterAndSortByZoomThenWidestFirst() throws Exception {
        // Four lines on "o'layer" with zooms 3, 3, 1 and 4, and one line on another layer.
        String create = TestServer.body("lGeoLine", List.of(GEOLINES, List.of(line(10, "o'layer", 3, 2), line(11, "o'layer", 3, 5),
                line(12, "o'layer", 1, 1), line(13, "o'layer", 4, 8), line(14, "other", 3, 9))));
        ok("createConfigurationGeoline", create);

        String layer = URLEncoder.encode("o'layer", StandardCharsets.UTF_8);
        assertEquals(List.of(12, 11, 10, 13), ids(ok("getLayerConfigurationByLayerName?layerName=" + layer, null)));
        String geoline = TestServer.body("geoline", List.of("art.library.model.transactions.gis.GeoLine", Map.of("layer", "o'layer", "zoom", 3)));
        // Layer "o'layer" at zoom 3 keeps only 11 and 10, widest first; 14 is also at zoom 3 but
        // on another layer.
        assertEquals(List.of(11, 10), ids(ok("getLayerConfigurationByLayerAndZoom", geoline)));
    }

    @Test
    void externalLayersAreCreatedReadUpdatedAndDeleted() throws Exception {
        String create = TestServer.body("lExternalLayer", List.of(LAYERS, List.of(Map.of("externalLayerName", "o'sm"), Map.of("externalLayerName", "wms"))));
        assertEquals("[true]", ok("createExternalLayer", create).toString());
        assertEquals(2, ok("getExternalLayers", null).size());

        String name = URLEncoder.encode("o'sm", StandardCharsets.UTF_8);
        assertEquals("o'sm", ok("readExternalLayer?name=" + name, null).get(0).get("externalLayerName").asText());
        assertEquals("[true]", ok("existExternalLayer?name=" + name, null).toString());

        String update = TestServer.body("lExternalLayer", List.of(LAYERS, List.of(Map.of("externalLayerName", "wms"))));
        // Updating wms still leaves two layers, so an update replaces the existing layer rather
        // than adding a new one.
        assertEquals("[true]", ok("updateExternalLayer", update).toString());
        assertEquals(2, ok("getExternalLayers", null).size());

        assertEquals("[true]", ok("deleteExternalLayer", TestServer.body("lName", List.of("[Ljava.lang.String;", List.of("o'sm")))).toString());
        assertEquals("[false]", ok("existExternalLayer?name=" + name, null).toString());
        assertEquals("[{\"externalLayerName\":\"wms\"}]", ok("getExternalLayers", null).toString());
        // Reading a deleted layer answers 500 rather than an empty array.
        assertEquals(500, TestServer.call("readExternalLayer?name=" + name, null).statusCode());

        // From here on, a layer named "bad" cannot be stored and wms cannot be deleted, so
        // creating, updating and deleting all answer [false].
        refuse("externallayer", "externallayername <> 'bad'", "OLD.externallayername = 'wms'");
        String bad = TestServer.body("lExternalLayer", List.of(LAYERS, List.of(Map.of("externalLayerName", "bad"))));
        assertEquals("[false]", ok("createExternalLayer", bad).toString());
        assertEquals("[false]", ok("updateExternalLayer", bad).toString());
        assertEquals("[false]", ok("deleteExternalLayer", TestServer.body("lName", List.of("[Ljava.lang.String;", List.of("wms")))).toString());
    }
}
