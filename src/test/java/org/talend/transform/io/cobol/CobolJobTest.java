/*
 * Runs the read and write maps from the cobolmaps location. read feeds an EBCDIC record and a
 * variable-blocked ASCII block as byte sources and collects the Java maps the map produces. write
 * turns one map into record bytes, which are compared as hex. The last test shows how a bad
 * decimal, an OCCURS count above its threshold, and a value too long for its field each reach the
 * run status, and at which severity.
 */
package org.talend.transform.io.cobol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;

public class CobolJobTest {

    // NAME "AB", QTY 7, BAL -12.50, AMT 1234.56, CNT 2, ITEMS ab cd, LINES x y
    private static final String EBCDIC = "C1C24040F0F0F7F0F1F2F5D00123456C000281828384A7A8";

    /**
     * The ASCII record as hex; read places it twice after a block header.
     */
    private static final String ASCII = "001C000041422020303037303132357D0123456C0200616263647879";

    /**
     * A leading 1 digit keeps leading zero bytes through BigInteger, and that extra byte is then
     * dropped. For example, "00FF" becomes 0x100FF, whose bytes 01 00 FF are trimmed to 00 FF.
     */
    private static byte[] bytes(String hex) {
        byte[] b = new BigInteger("1" + hex, 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    /**
     * Upper-case hex with no sign; leading zero digits of the first byte are not kept, so it fits
     * arrays whose first byte is 0x10 or more, as both expected strings here are.
     */
    private static String hex(byte[] bytes) {
        return new BigInteger(1, bytes).toString(16).toUpperCase();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * The canonical text every read record must equal: decimals keep their scale, and list items
     * are joined with +.
     */
    private static final Map<String, Object> ROW = map("NAME", "AB", "QTY", "7", "BAL", "-12.50", "AMT", "1234.56",
            "CNT", "2", "ITEMS", "ab+cd", "LINES", "x+y");

    private static MapExecutionStatus read(String ebcdic, List<Object> rows) {
        MapExecutor executor = MapExecutorFactory.get().createNew().setUp("r", new MapLocation("cobolmaps", "read"));
        Map<String, Source> sources = new HashMap<>();
        sources.put("in$/root/e", new ObjectSource(bytes(ebcdic)));
        // one block of two records
        sources.put("in$/root/a", new ObjectSource(bytes("003C0000" + ASCII + ASCII)));
        // Each object result is a list whose rows are all appended, so rows holds every record
        // from both sources.
        return executor.setSources("r", sources).setObjectResult("r", o -> rows.addAll((List<?>) o)).execute("r");
    }

    private static MapExecutionStatus write(String name, ByteArrayOutputStream out) {
        MapExecutor executor = MapExecutorFactory.get().createNew().setUp("w", new MapLocation("cobolmaps", "write"));
        // QTY is given as an int, BAL with one decimal place, and CNT, ITEMS and LINES are not
        // given at all.
        executor.setObjectSource("w", Collections.singletonList(map("NAME", name, "QTY", 7, "BAL", "-12.5", "AMT", "1234.56")));
        return executor.setResult("w", new StreamResult(out)).execute("w");
    }

    @Test
    public void ebcdicAndVariableBlockedAsciiRecordsReadAsCanonicalText() {
        List<Object> rows = new ArrayList<>();
        MapExecutionStatus status = read(EBCDIC, rows);
        assertTrue(status.toString(), status.isOK());
        // Three equal rows: one from the EBCDIC source and two from the ASCII block.
        assertEquals(Arrays.asList(ROW, ROW, ROW), rows);
    }

    @Test
    public void javaMapsWrittenAsCobolBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MapExecutionStatus status = write("AB", out);
        assertTrue(status.toString(), status.isOK());
        // the record with one LINE: 23 bytes, CNT 1
        assertEquals("C1C24040F0F0F7F0F1F2F5D00123456C000181828384A7", hex(out.toByteArray()));
    }

    @Test
    public void conversionProblemsReachTheStatus() {
        List<Object> rows = new ArrayList<>();
        // An invalid digit in the packed AMT bytes gives an ERROR, and the row is still produced
        // with AMT null.
        MapExecutionStatus status = read(EBCDIC.replace("0123456C", "01A3456C"), rows);
        assertEquals(SeverityLevel.ERROR, status.getHighestSeverityLevel());
        assertTrue(status.toString(), status.toString().contains("/REC/AMT: Invalid decimal data: 01a3456c"));
        assertEquals(null, ((Map<?, ?>) rows.get(0)).get("AMT"));

        // A count of 4 exceeds the OCCURS threshold of 3, which is fatal rather than a conversion
        // error.
        status = read(EBCDIC.replace("0123456C0002", "0123456C0004"), new ArrayList<>());
        assertEquals(SeverityLevel.FATAL, status.getHighestSeverityLevel());
        assertTrue(status.toString(), status.toString().contains("/REC/LINES has 4 items, more than the large OCCURS threshold 3"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A six-letter name in a 4-byte field is cut to its first four letters with a WARN, and
        // the bytes are still written.
        status = write("ABCDEF", out);
        assertEquals(SeverityLevel.WARN, status.getHighestSeverityLevel());
        assertTrue(status.toString(), status.toString().contains("Value ABCDEF truncated to 4 bytes"));
        assertTrue(hex(out.toByteArray()).startsWith("C1C2C3C4F0F0F7"));
    }
}
