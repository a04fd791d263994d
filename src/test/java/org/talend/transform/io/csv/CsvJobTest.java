/*
 * Runs the csv map under cobolmaps on two Java map rows and checks the two CSV texts it writes.
 * One is laid out by the schema: commas, LF line ends, UTF-8. The other is laid out by its
 * configuration: semicolons, every field quoted, "|" plus CRLF after each record, ISO-8859-1.
 */
package org.talend.transform.io.csv;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;

public class CsvJobTest {

    /**
     * A LinkedHashMap keeps name before age, the order of these columns after id in both outputs.
     */
    private static Map<String, Object> row(String name, int age) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", name);
        row.put("age", age);
        return row;
    }

    @Test
    public void javaMapsWrittenAsCsv() {
        MapExecutor executor = MapExecutorFactory.get().createNew().setUp("c", new MapLocation("cobolmaps", "csv"));
        ByteArrayOutputStream fromSchema = new ByteArrayOutputStream();
        ByteArrayOutputStream fromConfig = new ByteArrayOutputStream();
        // Each key names one output of the map, so its two texts land in separate buffers.
        Map<String, Result> results = new HashMap<>();
        results.put("out$/root/s", new StreamResult(fromSchema));
        results.put("out$/root/c", new StreamResult(fromConfig));
        // The second name holds a quote, an e-acute and a semicolon. The quote is doubled and the
        // field quoted in both outputs, and the e-acute checks each output's encoding.
        executor.setObjectSource("c", Arrays.asList(row("ann", 31), row("b\"\u00e9;", 7))).setResults("c", results);
        MapExecutionStatus status = executor.execute("c");

        assertTrue(status.toString(), status.isOK());
        // the id column is the row's XML attribute
        assertEquals("id,name,age\n1,ann,31\n2,\"b\"\"\u00e9;\",7\n", new String(fromSchema.toByteArray(), UTF_8));
        assertEquals("\"ID\";\"Name\";\"Age\"|\r\n\"1\";\"ann\";\"31\"|\r\n\"2\";\"b\"\"\u00e9;\";\"7\"|\r\n",
                new String(fromConfig.toByteArray(), ISO_8859_1));
    }
}
