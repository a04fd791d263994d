/*
 * Runs maps through the public executor obtained from the factory. Each test calls setUp to
 * register a map under a name, attaches a Java object source and either a result or a stream, runs
 * the map by that name, and checks the rows produced and the status kept for that name. The
 * helpers build the two-column rows the maps read. executor() asserts that the factory returns
 * this package's implementation. The tests also cover project-name matching, how unknown maps and
 * projects are reported, how the exception threshold turns a status into a thrown exception, and
 * how a command reads an execution property.
 */
package org.talend.transform.runtime.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.talend.transform.runtime.common.CommonConstants;
import org.talend.transform.runtime.common.LoggingLevel;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.ResourceConfigurationException;
import org.talend.transform.runtime.common.SeverityLevel;

public class MapExecutorTest {

    /**
     * Most tests use the map at path maps/rows, so only the project name varies and the project
     * matching rules can be checked on their own.
     */
    private static MapLocation map(String project) {
        return new MapLocation(project, "maps/rows");
    }

    private static Map<String, Object> row(String name, int age) {
        // A LinkedHashMap keeps name before age, so the columns reach the map in that order.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", name);
        row.put("age", age);
        return row;
    }

    private static final List<Map<String, Object>> ROWS = Arrays.asList(row("ann", 31), row("bob", 7));

    /**
     * An age of 101 makes the map raise its "too old" failure, which these tests use to produce
     * fatal statuses.
     */
    private static final List<Map<String, Object>> TOO_OLD = Collections.singletonList(row("old", 101));

    private static MapExecutor executor() {
        // The instanceof check pins that the factory resolves to the MapExecutorImpl of this
        // package.
        MapExecutor executor = MapExecutorFactory.get(true).createNew();
        assertTrue(executor instanceof MapExecutorImpl);
        return executor;
    }

    @Test
    public void mapRunsFromAnExactAndATimestampedProjectName() {
        MapExecutor executor = executor();
        List<Object> received = new ArrayList<>();
        // setUp, setObjectSource and setObjectResult each return the executor. One chain can
        // therefore bind the map, the input and a callback result to name a before execute runs
        // it.
        MapExecutionStatus status = executor.setUp("a", map("apiproject")).setObjectSource("a", ROWS)
                .setObjectResult("a", received::add).execute("a");
        assertTrue(status.toString(), status.isOK());
        assertSame(status, executor.getLastExecutionStatus("a"));
        // The callback is called once, with the whole output list. ann 31 becomes ANN 62 and bob 7
        // becomes BOB 14: names are upper-cased and ages doubled.
        assertEquals(Collections.singletonList(Arrays.asList(row("ANN", 62), row("BOB", 14))), received);

        // apiproject2_20240101_120000 holds a map that lower-cases the names
        List<Object> rows = new ArrayList<>();
        // When a List is given as the result instead of a callback, the output rows are added to
        // it one by one. So rows ends up holding the two row maps, not one list wrapped in
        // another.
        assertTrue(executor.setUp("b", map("apiproject2")).setObjectSource("b", ROWS).setObjectResult("b", rows).execute("b")
                .isOK());
        assertEquals(Arrays.asList(row("ann", 31), row("bob", 7)), rows);
        assertTrue(executor.createMapExecutionCommand(map("apiproject2")).requiresJavaOutput());
    }

    @Test
    public void streamRunsTheMapWhenRead() throws Exception {
        MapExecutor executor = executor().setUp("s", new MapLocation("apiproject", "maps/tojson"));
        // executeToStream hands back a stream, and the map runs as that stream is read.
        // try-with-resources closes it before the next run on the same name.
        try (InputStream in = executor.setObjectSource("s", ROWS).executeToStream("s")) {
            // Each output row becomes one JSON line ending in a newline, with the same
            // upper-casing and age doubling as maps/rows.
            assertEquals("{\"name\":\"ANN\",\"age\":62}\n{\"name\":\"BOB\",\"age\":14}\n",
                    IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        // The failing row is read to the end so that the map runs. Reading does not throw here,
        // and the failure shows only in the status kept for s.
        try (InputStream in = executor.setObjectSource("s", TOO_OLD).executeToStream("s")) {
            IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        MapExecutionStatus status = executor.getLastExecutionStatus("s");
        assertEquals(SeverityLevel.FATAL, status.getHighestSeverityLevel());
        assertTrue(status.toString(), status.toString().contains("too old"));
    }

    @Test
    public void unknownMapAndProjectAreNamed() {
        MapExecutor executor = executor();
        try {
            // A known project with an unknown map path makes setUp or execute throw a
            // MapConfigurationException that names project/path.
            executor.setUp("x", new MapLocation("apiproject", "maps/none")).execute("x");
            fail();
        } catch (MapConfigurationException e) {
            assertEquals("No map runtime found for apiproject/maps/none", e.getMessage());
        }
        // a name that is not exact must start the project name and be followed by a whole timestamp
        for (String project : Arrays.asList("apiproject2_2024", "piproject2_")) {
            // Each candidate breaks one of those rules, and setUp itself rejects it before
            // anything is executed.
            try {
                executor.setUp("y", map(project));
                fail(project);
            } catch (ResourceConfigurationException e) {
                assertEquals("Project for " + project + "/maps/rows not found", e.getMessage());
            }
        }
    }

    @Test
    public void runsAtOrAboveTheThresholdThrowTheStatus() {
        // One executor and the name t serve both runs, so the threshold set later applies to the
        // map that is already set up.
        MapExecutor executor = executor().setUp("t", map("apiproject"));
        executor.setObjectSource("t", TOO_OLD).setObjectResult("t", new ArrayList<>());
        try {
            // the default threshold is FATAL
            executor.execute("t");
            fail();
        } catch (MapExecutionException e) {
            assertTrue(e.getMessage().contains("too old"));
            // The exception message is the whole status text, identical to the status kept for t.
            assertEquals(e.getMessage(), executor.getLastExecutionStatus("t").toString());
        }
        // DEBUG logging keeps the INFO item in the status, and an INFO threshold makes even a
        // clean run throw, because that item sits at the threshold.
        executor.setLoggingLevel(LoggingLevel.DEBUG).setExceptionThreshold(SeverityLevel.INFO);
        try {
            // every run reports the map at INFO
            executor.setObjectSource("t", ROWS).execute("t");
            fail();
        } catch (MapExecutionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("INFO") && e.getMessage().contains("apiproject/maps/rows"));
        } finally {
            // Puts the threshold back to its default of FATAL even when an assertion fails.
            executor.setExceptionThreshold(SeverityLevel.FATAL);
        }
    }

    @Test
    public void skipLinesAreIgnoredWhenThePropertySaysTrue() {
        Map<String, Object> props = new HashMap<>();
        // The command keeps the props map it was given, so keys added after setExecutionProperties
        // are seen by ignoreSkipLines.
        MapExecutionCommand command = executor().setUp("i", map("apiproject")).createMapExecutionCommand(map("apiproject"))
                .setExecutionProperties(props);
        assertFalse(command.ignoreSkipLines());
        props.put(CommonConstants.IGNORE_SKIP_LINES_PROPERTY, "true");
        assertTrue(command.ignoreSkipLines());
        // Both the string "true" and Boolean.TRUE are accepted. The command then runs on its own,
        // without going through the executor by name.
        props.put(CommonConstants.IGNORE_SKIP_LINES_PROPERTY, Boolean.TRUE);
        assertTrue(command.setObjectSource(ROWS).setObjectResult(new ArrayList<>()).execute().isOK());
    }
}
