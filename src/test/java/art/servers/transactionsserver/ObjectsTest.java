/*
 * Integration tests for the generic object store, run against a server that TestServer starts once
 * before all tests, using ScheduledTask as the stored class. Objects are added one at a time or as
 * an array, then read back through folder listings, name and folder filters, summaries,
 * scheduled-range queries, a folder rename and removal. All tests share the same store, so each
 * test puts its objects in its own folders, and whole-store checks use containsAll because other
 * tests may add objects too.
 */
package art.servers.transactionsserver;

import art.servers.TestServer;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static art.servers.TestServer.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObjectsTest {

    /**
     * Class name sent as the classname parameter when a call handles a single task.
     */
    static final String TASK = "art.library.model.transactions.scheduler.ScheduledTask";
    /**
     * JVM array-type name "[L…;" for ScheduledTask, URL-encoded so that the brackets and semicolon
     * survive in the query string; addObject and removeObject given this classname take a list of
     * tasks as body.
     */
    static final String TASKS = q("[L" + TASK + ";");

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * UTF-8 form encoding: a space becomes "+", an apostrophe "%27" and a slash "%2F", so names
     * such as "old bus's" and folders such as "n'w/x" arrive unchanged.
     */
    static String q(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Gathers each element's "name" into a sorted set, so assertions ignore answer order and
     * duplicates; every element must have a "name" field.
     */
    static Set<String> names(JsonNode array) {
        Set<String> set = new TreeSet<>();
        array.forEach(n -> set.add(n.get("name").asText()));
        return set;
    }

    /**
     * Map.of rejects null values, so a mutable map is used and folder and scheduledTask are added
     * only when given; a task without folder is stored under the empty folder.
     */
    static Map<String, Object> task(String folder, String name, Object schedule) {
        Map<String, Object> task = new HashMap<>(Map.of("name", name));
        if (folder != null) task.put("folder", folder);
        if (schedule != null) task.put("scheduledTask", schedule);
        return task;
    }

    /**
     * A from/to pair, used for the interval, weekly and monthly schedules.
     */
    static Map<String, Object> span(long from, long to) {
        return Map.of("from", from, "to", to);
    }

    @Test
    void objectsAreAddedListedAndFiltered() throws Exception {
        // "fg" shares its first letter with "f" but is not a subfolder of it, so the folder_like
        // checks below can tell subfolder matching apart from plain prefix matching.
        String many = TestServer.bodyContent(List.of(task("f", "bus", null), task("f/g", "old bus's", Map.of("specificTimestamp", 5)),
                task("fg", "tram", null), task(null, "loose", null)));
        // Both add calls answer a one-element JSON array holding true.
        assertEquals("[true]", ok("addObject?classname=" + TASKS, many).toString());
        assertEquals("[true]", ok("addObject?classname=" + TASK, TestServer.bodyContent(task("f", "one", null))).toString());

        JsonNode folders = ok("getObjectsFolders?classname=" + TASK, null);
        // The folderless task "loose" shows up as the empty folder "".
        assertTrue(TestServer.JSON.convertValue(folders, List.class).containsAll(List.of("", "f", "f/g", "fg")));

        String all = "getObjects?classname=" + TASK;
        assertTrue(names(ok(all, null)).containsAll(Set.of("bus", "old bus's", "tram", "loose", "one")));
        // An empty folder with no name filters nothing.
        assertEquals(names(ok(all, null)), names(ok(all + "&folder=", null)));
        // With a name given, the empty folder still finds the folderless task "loose".
        assertEquals(Set.of("loose"), names(ok(all + "&name=loose&folder=", null)));
        assertEquals(Set.of("bus", "one"), names(ok(all + "&folder=f", null)));
        // folder_like widens "f" to its subfolder "f/g" but not to "fg", so tram stays out.
        assertEquals(Set.of("bus", "one", "old bus's"), names(ok(all + "&folder=f&folder_like", null)));
        assertEquals(Set.of("bus"), names(ok(all + "&name=bus", null)));
        // name_like matches part of a name: "bus" also finds "old bus's".
        assertEquals(Set.of("bus", "old bus's"), names(ok(all + "&name=bus&name_like", null)));
        // The apostrophe in the partial name "s's" must survive into the match; folder_like lets
        // the task in "f/g" pass the folder "f".
        assertEquals(Set.of("old bus's"), names(ok(all + "&name=" + q("s's") + "&name_like&folder=f&folder_like", null)));

        // The summary is rebuilt from the plain columns: the schedule is left out.
        JsonNode summary = ok("getObjectsSummary?classname=" + TASK + "&name=" + q("old bus's"), null);
        assertEquals("f/g", summary.get(0).get("folder").asText());
        assertTrue(summary.get(0).get("scheduledTask").isNull());
        // The full object still carries the schedule that the summary leaves out.
        assertEquals(5, ok("getObjects?classname=" + TASK + "&name=" + q("old bus's"), null).get(0).get("scheduledTask").get("specificTimestamp").asInt());
    }

    @Test
    void scheduledTasksAreKeptOnlyWhenTheirScheduleLiesInTheRange() throws Exception {
        // Nine tasks in folder "s", queried below with from=100 and to=200. specificTimestamp,
        // weekly and monthly each take precedence over interval: "specific" (150) is kept although
        // its interval is 500–600, and "specificOut" (250), "weeklyOut" and "monthlyWins" are
        // dropped although their interval 120–130 is inside. A span must lie wholly inside the
        // range: "overlap" (150–250) is dropped. For weekly, one span inside is enough ("weekly"
        // has 100–200). "none" has no schedule.
        String tasks = TestServer.bodyContent(List.of(
                task("s", "specific", Map.of("specificTimestamp", 150, "interval", span(500, 600))),
                task("s", "specificOut", Map.of("specificTimestamp", 250, "interval", span(120, 130))),
                task("s", "weekly", Map.of("weekly", List.of(span(300, 400), span(100, 200)))),
                task("s", "weeklyOut", Map.of("weekly", List.of(span(150, 250)), "interval", span(120, 130))),
                task("s", "interval", Map.of("interval", span(120, 130))),
                task("s", "overlap", Map.of("interval", span(150, 250))),
                task("s", "monthlyWins", Map.of("interval", span(120, 130), "monthly", span(300, 400))),
                task("s", "monthly", Map.of("monthly", span(110, 120))),
                task("s", "none", null)));
        ok("addObject?classname=" + TASKS, tasks);

        assertEquals(Set.of("specific", "weekly", "interval", "monthly"), names(ok("getScheduledTasks?from=100&to=200&folder=s", null)));
        // Bounds are inclusive: monthly 110–120 fits the range 110–120. name_like "month" also
        // matches "monthlyWins", whose monthly 300–400 lies outside.
        assertEquals(Set.of("monthly"), names(ok("getScheduledTasks?from=110&to=120&folder=s&name=month&name_like", null)));
        // Without from/to the range runs from 0 to now.
        assertEquals(9 - 1, ok("getScheduledTasks?folder=s", null).size());
    }

    @Test
    void foldersAreRenamedWithTheirSubfoldersAndObjectsRemoved() throws Exception {
        // "rx" shares a prefix with "r" without being its subfolder, and "d" has no folder.
        String add = TestServer.bodyContent(List.of(task("r", "a", null), task("r/x", "b", null), task("rx", "c", null), task(null, "d", null)));
        ok("addObject?classname=" + TASKS, add);

        // Renaming "r" to "n'w" also moves the subfolder "r/x" to "n'w/x"; the apostrophe in the
        // new name must be stored as is.
        assertEquals("[true]", ok("renameObjectFolder?classname=" + TASK + "&previousFolder=r&newFolder=" + q("n'w"), null).toString());
        assertEquals(Set.of("a", "b"), names(ok("getObjects?classname=" + TASK + "&folder_like&folder=" + q("n'w"), null)));
        assertEquals(Set.of("b"), names(ok("getObjects?classname=" + TASK + "&folder=" + q("n'w/x"), null)));
        // "rx" is left untouched by the rename of "r".
        assertEquals(Set.of("c"), names(ok("getObjects?classname=" + TASK + "&folder=rx&folder_like", null)));

        // Removing finds an object sent without folder under the empty folder.
        String remove = TestServer.bodyContent(List.of(task(null, "d", null), task("rx", "c", null)));
        // "c" is found through its folder "rx" and removed together with the folderless "d".
        assertEquals("[true]", ok("removeObject?classname=" + TASKS, remove).toString());
        assertEquals(Set.of(), names(ok("getObjects?classname=" + TASK + "&name=d", null)));
        assertEquals(Set.of(), names(ok("getObjects?classname=" + TASK + "&folder=rx", null)));
    }
}
