/*
 * Exercises IDoc reading and writing through the idocin and idocout maps under edimaps, and the
 * RAW field conversion directly. The helpers build the expected fixed-width text: a control record
 * per IDoc, and data records whose segment data starts at column 63 in both the reader's short
 * form and the writer's full header. The read test also checks the warnings and fatal errors that
 * reach the status.
 */
package org.talend.transform.io.idocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.junit.Test;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;

public class SapIDocsTest {

    /**
     * Keys in the order row() assigns its values; more than eight values would run past this
     * array.
     */
    private static final String[] FIELDS = { "doc", "belnr", "datum", "uzeit", "posnr", "matnr", "text", "menge" };

    private static Map<String, Object> row(String... values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            row.put(FIELDS[i], values[i]);
        }
        return row;
    }

    private static MapExecutor executor(String map) {
        return MapExecutorFactory.get().createNew().setUp(map, new MapLocation("edimaps", map));
    }

    /**
     * The IDoc number is zero-padded to 16 digits, and the record ends in %n, the platform line
     * separator, as both data forms do.
     */
    private static String control(int docnum) {
        return String.format("EDI_DC40  %016dZORD    %n", docnum);
    }

    /** A data record as the reader takes it: the segment name, the header, the segment's fields. */
    private static String data(String segnam, String sdata) {
        return String.format("%-63s%s%n", segnam, sdata);
    }

    /**
     * Thirty characters of name padded to the right, 3 blanks, then 16, 6, 6 and 2 digits for
     * IDoc, segment, parent segment and level: 63 characters before the data, the width data()
     * pads to.
     */
    private static String data(String segnam, int docnum, int segnum, int psgnum, int hlevel, String sdata) {
        return String.format("%-30s   %016d%06d%06d%02d%s%n", segnam, docnum, segnum, psgnum, hlevel, sdata);
    }

    @Test
    public void idocToJavaMaps() {
        // Two IDocs: the first has a header, an item, two text segments and a quantity; the second
        // stops after its item, so its text and quantity come out null.
        String idocs = control(1) + data("E1HDR", "PO1   20240301101530") + data("E1ITM", "010M1")
                + data("E1TXT", "hello") + data("E1TXT", "world   ") + data("E1QTY", "12.50 ")
                + control(2) + data("E1HDR", "PO2   20241340093000") + data("E1ITM", "020M2   ");
        MapExecutor executor = executor("idocin");
        ObjectResult result = new ObjectResult();
        MapExecutionStatus status = executor.setSource("idocin", new StreamSource(new StringReader(idocs), "orders.idoc"))
                .setObjectResult("idocin", result).execute("idocin");
        // Traced: 20240301 becomes 2024-03-01, 101530 becomes 10:15:30, 010 loses its leading
        // zero, and the two texts are trimmed and joined by a blank. 20241340 is kept as read and
        // only warned about.
        List<Map<String, Object>> expected = Arrays.asList(
                row("0000000000000001", "PO1", "2024-03-01", "10:15:30", "10", "M1", "hello world", "12.50"),
                row("0000000000000002", "PO2", "20241340", "09:30:00", "20", "M2", null, null));
        assertEquals(expected, result.getObject());
        assertEquals(status.toString(), SeverityLevel.WARN, status.getHighestSeverityLevel());
        assertTrue(status.toString(), status.toString().contains("Invalid date (DATS) value at /ZORD/E1HDR/DATUM"));

        // Without a leading control record the run is fatal, and the message names the source's
        // system id.
        status = executor.setSource("idocin", new StreamSource(new StringReader(data("E1HDR", "PO1")), "bad.idoc"))
                .setObjectResult("idocin", new ObjectResult()).execute("idocin");
        assertEquals(SeverityLevel.FATAL, status.getHighestSeverityLevel());
        assertTrue(status.toString(), status.toString().contains("Expected an IDoc control segment, found: E1HDR"));
        assertTrue(status.toString(), status.toString().contains("bad.idoc"));

        status = executor.setSource("idocin", new StreamSource(new StringReader(control(1) + data("E1XYZ", ""))))
                .setObjectResult("idocin", new ObjectResult()).execute("idocin");
        assertTrue(status.toString(), status.toString().contains("Segment E1XYZ is not a segment of IDoc type ZORD"));
    }

    @Test
    public void javaMapsToIdoc() {
        StringWriter out = new StringWriter();
        // The output IDoc numbers are 1 and 2, not n1 and n2. Segments count from 1 within each
        // IDoc; the texts and quantity carry 2, the number of their parent E1ITM, at level 3. 7
        // becomes 007, M2TOOLONG is cut to M2TOO, and the invalid date becomes eight blanks.
        MapExecutionStatus status = executor("idocout").setObjectSource("idocout", Arrays.asList(
                row("n1", "PO1", "2024-03-01", "10:15:30", "10", "M1", "hello world", "12.5"),
                row("n2", "PO2", "2024-02-30", "09:30:00", "7", "M2TOOLONG", "x", "1")))
                .setResult("idocout", new StreamResult(out)).execute("idocout");
        // a segment after a loop whose first child is a loop keeps its parent (E1ITM); an invalid
        // date is left blank, a long value cut
        assertEquals(control(1) + data("E1HDR", 1, 1, 0, 1, "PO1   20240301101530") + data("E1ITM", 1, 2, 0, 2, "010M1   ")
                + data("E1TXT", 1, 3, 2, 3, "hello   ") + data("E1TXT", 1, 4, 2, 3, "world   ")
                + data("E1QTY", 1, 5, 2, 3, "12.5  ")
                + control(2) + data("E1HDR", 2, 1, 0, 1, "PO2           093000") + data("E1ITM", 2, 2, 0, 2, "007M2TOO")
                + data("E1TXT", 2, 3, 2, 3, "x       ") + data("E1QTY", 2, 4, 2, 3, "1     "), out.toString());
        // The invalid date and the cut value are warnings, not errors, so the run ends at WARN.
        assertEquals(status.toString(), SeverityLevel.WARN, status.getHighestSeverityLevel());
        String report = status.toString();
        assertTrue(report, report.contains("WARN 1600\n    Unknown field NOTE in segment E1QTY"));
        assertTrue(report, report.contains("WARN 1603\n    Could not convert value \"2024-02-30\" of field DATUM"));
        assertTrue(report, report.contains("WARN 1601\n    Could not convert value \"M2TOOLONG\""));
    }

    @Test
    public void rawFieldsAreHexadecimalInTheFile() throws Exception {
        // fromRAW reads the hex text of a file field, trailing blanks included, and leaves an
        // error code in getLastError instead of throwing.
        SapIDocsConverter converter = new SapIDocsConverter();
        assertEquals("AX/g", converter.fromRAW("017FE0  ".toCharArray()));
        assertEquals(0, converter.getLastError());
        // G is not a hexadecimal digit.
        converter.fromRAW("7G".toCharArray());
        assertEquals(SapIDocsSegment.INVALID_VALUE, converter.getLastError());

        SapIDocsDataSegment segment = new SapIDocsDataSegment(new SapIDocsIDoc(new Schema.Parser().parse(("{'type':'record',"
                + "'name':'R','fields':[{'name':'S','type':{'type':'record','name':'S','fields':[{'name':'B','type':"
                + "{'type':'bytes','talend.max.len':'8'}}]}}]}").replace('\'', '"')), null), null);
        segment.reset("S", "S", 1, 1, 0, 2);
        // setRAW answers by return code; the accepted value is written back as the same
        // eight-character hex field, blank-padded.
        assertEquals(SapIDocsSegment.INVALID_VALUE, segment.setRAW("AX/g!", 0, 8));
        assertEquals(SapIDocsSegment.OK, segment.setRAW("AX/g", 0, 8));
        StringWriter out = new StringWriter();
        segment.write(new SapIDocsOutputHandler(out, null));
        assertEquals(data("S", 1, 1, 0, 2, "017FE0  "), out.toString());
    }
}
