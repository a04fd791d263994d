package org.talend.transform.io.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;

/**
 * Maps reading or writing JSON, run through the executor.
 */
public class JsonMapsTest {

    private static int _gen;

    /** Single quotes stand for double quotes. */
    private static String q(String text) {
        return text.replace('\'', '"');
    }

    private static MapExecutor setUp(String map) {
        return MapExecutorFactory.get().createNew().setUp(map, new MapLocation("jsonmaps", "maps/" + map));
    }

    /**
     * Runs the map on the JSON text; gives the output and the status.
     */
    private static String[] run(String map, String json) {
        MapExecutor executor = setUp(map);
        StringWriter out = new StringWriter();
        executor.setObjectSource(map, q(json)).setResult(map, new StreamResult(out));
        MapExecutionStatus status = executor.execute(map);
        return new String[] { out.toString(), status.toString(), status.getHighestSeverityLevel().name() };
    }

    /**
     * Runs a copy of the orders map whose output has these options.
     */
    private static String runOrders(JsonRepConfig options, String json) throws Exception {
        File orders = new File(JsonMapsTest.class.getResource("/jsonmaps/maps/orders").toURI());
        File dir = new File(orders.getParentFile(), "gen" + ++_gen);
        dir.mkdirs();
        for (String name : new String[] { "transform.xquery", "inprops.json" }) {
            Files.copy(new File(orders, name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        IOConfig out = IOConfig.deserialize(new File(orders, "outprops.json"));
        out.getElementIOConfigs().values().iterator().next().setRepConfig(options);
        out.serialize(new File(dir, "outprops.json"));
        return run(dir.getName(), json)[0];
    }

    @Test
    public void jsonToJson() {
        String[] run = run("orders", "{'id': 1, 'name': 'a\\'b\\\\c\\u00e9\\n\\u0001', 'ok': true, 'price': 2.50, 'tags': ['x', 'y'],"
                + " 'addr': {'city': 'Oslo', 'zip': null}, 'attrs': {'k': 'v', 'l': 'w'}, 'note': null}\n"
                + "  {'id': 2, 'name': 'bob', 'ok': false, 'price': -1e3, 'tags': [], 'addr': null, 'attrs': {}}\n");
        assertEquals(run[1], "INFO", run[2]);
        assertEquals(q("[{'id':1,'name':'A\\'B\\\\C\u00c9\\n\\u0001','ok':true,'price':2.5,'tags':['x','y'],'addr':{'city':'Oslo','zip':null},"
                + "'attrs':{'k':'v','l':'w'},'note':null},{'id':2,'name':'BOB','ok':false,'price':-1000.0,'addr':null,'attrs':{}}]"), run[0]);
    }

    @Test
    public void choicesResolvedByStructureOrExpressions() {
        String[] run = run("choice", "{'kind': 'post', 'pay': {'number': '4111'}, 'ship': {'to': 'Rome'}, 'ref': '12'}"
                + "{'kind': 'x', 'pay': {'amount': 5}, 'ship': {'shop': 'main'}, 'ref': 12}"
                + "{'kind': 'x', 'pay': {'amount': 5, 'tip': 1}, 'ship': {'shop': 'other'}, 'ref': true}"
                + "{'kind': 'x', 'pay': {'number': '1'}, 'ref': [1, 2]}{'kind': 'x', 'pay': {'number': '1'}, 'ref': [1, 'x']}"
                // the shop of the second record is not this one's
                + "{'kind': 'x', 'pay': {'number': '1'}, 'ship': {'to': 'Oslo'}, 'ref': '1'}");
        assertEquals(q("[{'pay':'Card','ship':'Post','ref':'string'},{'pay':'Cash','ship':'Pickup','ref':'int'},{'pay':'','ref':''},"
                + "{'pay':'Card','ref':'array'},{'pay':'Card','ref':''},{'pay':'Card','ref':'string'}]"), run[0]);
        assertEquals("WARN", run[2]);
        assertTrue(run[1], run[1].contains(q("Value {'amount':5,'tip':1} does not match any alternative at /Doc/pay"))
                && run[1].contains("Value true does not match any alternative at /Doc/ref"));
    }

    @Test
    public void writerOptions() throws Exception {
        String one = "{'id': 2, 'name': '', 'ok': false, 'addr': {'city': ''}}";
        String two = "{'id': 1, 'name': 'a', 'ok': true, 'tags': [''], 'attrs': {}, 'note': null}" + one;
        JsonRepConfig pretty = JsonRepConfig.newBuilder().setWriterPrettyPrint(true).setWriterIndentCount(2).setWriterForceArrayWrapping(true);
        assertEquals(q("[\n  {\n    'id': 2,\n    'name': '',\n    'ok': false,\n    'addr': {\n      'city': ''\n    }\n  }\n]"), runOrders(pretty, one));
        assertEquals("[]", runOrders(pretty.setWriterPrettyPrint(false), ""));
        // disabling wins over forcing
        assertEquals(q("{'id':2,'name':'','ok':false,'addr':{'city':''}}\n"), runOrders(pretty.setWriterDisableArrayWrapping(true), one));
        JsonRepConfig omit = JsonRepConfig.newBuilder().setWriterNewlineDelimitedJson(true).setWriterPrettyPrint(true).setWriterOmitNullValues(true)
                .setWriterOmitEmptyValues(true).setWriterOmitEmptyArrays(true).setWriterOmitEmptyObjects(true);
        assertEquals(q("{'id':1,'name':'A','ok':true}\n{'id':2,'ok':false}\n"), runOrders(omit, two));
    }

    @Test
    public void malformedInputAndMismatchesReachTheStatus() {
        String[] run = run("orders", "{'id': 1, 'ok': true, 'tags': [], 'attrs': {}, 'extra': 1, 'addr': 'Oslo'}\n{'id': 2,, }");
        assertEquals("FATAL", run[2]);
        assertTrue(run[1], run[1].contains("WARN 202 at line 1, column 75\n    Mandatory member name not found at /Order")
                && run[1].contains("Unknown member extra found at /Order")
                && run[1].contains("ERROR 202 at line 1, column 75\n    Value Oslo has a member that does not match the schema at /Order/addr")
                && run[1].contains("FATAL 202 at line 2, column 9"));
    }

    private static Map<String, Object> row(String name, int age) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", name);
        row.put("age", age);
        return row;
    }

    private static final List<Map<String, Object>> ROWS = Arrays.asList(row("ann", 31), row("bob", 7));

    @Test
    public void executeToStreamGivesTheJsonOfJavaMaps() throws Exception {
        MapExecutor executor = setUp("chain").setObjectSource("chain", ROWS);
        String json = IOUtils.toString(executor.executeToStream("chain"), StandardCharsets.UTF_8);
        assertEquals(q("{'name':'ANN','age':32}\n{'name':'BOB','age':8}\n"), json);
        assertTrue(executor.getLastExecutionStatus("chain").isOK());
    }

    @Test
    public void chainedMapReadsTheJsonOfTheFirstIntoJavaMaps() {
        MapExecutor executor = setUp("chain");
        ObjectResult result = new ObjectResult();
        List<String> tempFiles = tempFiles();
        MapExecutionStatus status = executor.setObjectSource("chain", ROWS).setObjectResult("chain", result).execute("chain");
        assertTrue(status.toString(), status.isOK());
        assertEquals(Arrays.asList(row("ANN", 320), row("BOB", 80)), result.getObject());
        // The intermediary file is gone once the chained map has read it
        assertEquals(tempFiles, tempFiles());
    }

    private static List<String> tempFiles() {
        return Arrays.stream(new File(System.getProperty("java.io.tmpdir")).list())
                .filter(name -> name.startsWith("org.talend.transform.runtime.lib")).sorted().collect(Collectors.toList());
    }
}
