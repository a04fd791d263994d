/*
 * Runs maps from the runmaps test project through the executor implementation, obtained either
 * from the factory or by constructing it directly. The tests feed Java rows in and read the output
 * from an ObjectResult or a callback. Besides the plain row run, they cover commands, chunked
 * streaming, several named sources and results, and compile and run failures measured against the
 * exception threshold. They also cover missing maps and names, and the OSGi Activator, which swaps
 * the factory's executor and struct converter while a Felix framework is running.
 */
package org.talend.transform.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.launch.Framework;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StructConverter;
import org.talend.transform.runtime.common.StructConverterFactory;

public class MapExecutorTest {

    /**
     * Every map here belongs to project runmaps, and the name picks its folder under maps/.
     */
    private static MapLocation map(String name) {
        return new MapLocation("runmaps", "maps/" + name);
    }

    private static Map<String, Object> row(String name, int age) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", name);
        row.put("age", age);
        return row;
    }

    private static final List<Map<String, Object>> ROWS = Arrays.asList(row("ann", 31), row("bob", 7));

    @Test
    public void mapRunsOnJavaMapsThroughTheFactoryExecutor() {
        // Without a running framework, the factory hands out this package's implementation.
        MapExecutor executor = MapExecutorFactory.get().createNew();
        List<Object> received = new ArrayList<>();
        executor.setUp("rows", map("rows")).setObjectSource("rows", ROWS).setObjectResult("rows", received::add);
        MapExecutionStatus status = executor.execute("rows");

        assertTrue(status.toString(), status.isOK());
        assertSame(status, executor.getLastExecutionStatus("rows"));
        // The callback is called once, with a list of both rows: names upper-cased and ages
        // doubled.
        assertEquals(Collections.singletonList(Arrays.asList(row("ANN", 62), row("BOB", 14))), received);
    }

    @Test
    public void commandRunsTheMap() {
        MapExecutorImpl executor = new MapExecutorImpl();
        executor.setUp("c", map("rows"));
        ObjectResult result = new ObjectResult();
        // The command is built from the location rather than the name c, and runs without naming
        // it.
        MapExecutionStatus status = executor.createMapExecutionCommand(map("rows")).setObjectSource(ROWS)
                .setObjectResult(result).execute();
        assertTrue(status.isOK());
        // ObjectResult holds the produced list, which getObject returns.
        assertEquals(Arrays.asList(row("ANN", 62), row("BOB", 14)), result.getObject());
        assertTrue(executor.createMapExecutionCommand(map("rows")).requiresJavaOutput());
    }

    @Test
    public void streamingRunsTheQueryOncePerChunk() {
        MapExecutor executor = new MapExecutorImpl().setUp("s", map("stream"));
        ObjectResult result = new ObjectResult();
        // The three rows come back in input order, each age changed from 0 to 1.
        executor.setObjectSource("s", Arrays.asList(row("a", 0), row("b", 0), row("c", 0))).setObjectResult("s", result);
        assertTrue(executor.execute("s").isOK());
        // each run sees one row
        assertEquals(Arrays.asList(row("a", 1), row("b", 1), row("c", 1)), result.getObject());
    }

    @Test
    public void severalInputsAndOutputs() {
        MapExecutor executor = new MapExecutorImpl().setUp("m", map("multi"));
        Map<String, Source> sources = new HashMap<>();
        // Each source and result key joins the prefix in$ or out$ with a root path, and each path
        // gets its own ObjectSource or ObjectResult.
        sources.put("in$/root/orders", new ObjectSource(ROWS));
        sources.put("in$/root/customers", new ObjectSource(Collections.singletonList(row("cy", 50))));
        ObjectResult orders = new ObjectResult();
        ObjectResult customers = new ObjectResult();
        Map<String, Result> results = new HashMap<>();
        results.put("out$/root/orders", orders);
        results.put("out$/root/customers", customers);
        assertTrue(executor.setSources("m", sources).setResults("m", results).execute("m").isOK());
        assertEquals(ROWS, orders.getObject());
        // Orders pass through unchanged, while the single customer, cy 50, comes out with age 2.
        assertEquals(Collections.singletonList(row("cy", 2)), customers.getObject());
    }

    @Test
    public void queryThatDoesNotCompileThrowsOnlyAboveTheThreshold() {
        MapExecutorImpl executor = new MapExecutorImpl();
        // This first setUp runs at the default threshold and does not throw, although the query
        // does not compile.
        executor.setUp("b", map("badquery"));
        executor.setExceptionThreshold(SeverityLevel.ERROR);
        try {
            // At the ERROR threshold, the same setUp throws. The message carries the FATAL item
            // and the failing line.
            executor.setUp("b", map("badquery"));
            fail();
        } catch (MapConfigurationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("FATAL") && e.getMessage().contains("line 1"));
        }
    }

    @Test
    public void failingRunGivesFatalStatusAndThrowsAboveTheThreshold() {
        MapExecutor executor = new MapExecutorImpl().setUp("f", map("fails"));
        executor.setObjectSource("f", Collections.singletonList(row("old", 101))).setObjectResult("f", new ObjectResult());
        // Age 101 triggers "too old" again. At the default threshold, execute returns the FATAL
        // status instead of throwing.
        MapExecutionStatus status = executor.execute("f");
        assertEquals(SeverityLevel.FATAL, status.getHighestSeverityLevel());
        assertTrue(status.toString(), status.toString().contains("too old"));

        // At the ERROR threshold, the same run throws, and its message carries the failure text.
        executor.setExceptionThreshold(SeverityLevel.ERROR);
        try {
            executor.execute("f");
            fail();
        } catch (MapExecutionException e) {
            assertTrue(e.getMessage().contains("too old"));
        }
    }

    @Test
    public void missingMapFolderAndMissingSetUpAreReported() {
        try {
            // A missing map folder fails inside setUp, and the message names the project and the
            // path.
            new MapExecutorImpl().setUp("x", map("nosuchmap"));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("runmaps/maps/nosuchmap"));
        }
        try {
            // Executing a name that was never passed to setUp fails with a message ending in "is
            // not set up".
            MapExecutorFactory.get().execute("never-set-up");
            fail();
        } catch (MapConfigurationException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("is not set up"));
        }
    }

    @Test
    public void osgiActivatorRegistersTheExecutorsUntilTheFrameworkStops() throws Exception {
        // Before any framework starts, the factories return this package's classes.
        MapExecutor loaded = MapExecutorFactory.get();
        StructConverter loadedConverter = StructConverterFactory.get(false);
        assertTrue(loaded instanceof MapExecutorImpl && loadedConverter instanceof StructConverterImpl);

        Map<String, Object> config = new HashMap<>();
        // Felix keeps its cache under the temporary directory and cleans it on first init.
        config.put("org.osgi.framework.storage", System.getProperty("java.io.tmpdir") + "/felix-cache-test");
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        // The Activator is passed as a system bundle activator, so it starts with the framework,
        // with no bundle installed. While the framework runs, the factories return other executor
        // and converter instances.
        config.put("felix.systembundle.activators", Collections.singletonList(new Activator()));
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();
        MapExecutor registered = MapExecutorFactory.get();
        assertNotSame(loaded, registered);
        assertNotSame(loadedConverter, StructConverterFactory.get(false));
        framework.stop();
        // After stop, and a wait of up to 10 seconds, the factories return the very instances they
        // gave out before the framework started.
        framework.waitForStop(10000);
        assertSame(loaded, MapExecutorFactory.get());
        assertSame(loadedConverter, StructConverterFactory.get(false));
    }
}
