/*
 * Calls the static RuntimeSupport helpers directly, with a runtime context installed through
 * MapExecutionRuntimeContextManager before each test and removed after it. The context ties
 * together the map location testproject/maps/good, a fresh ExecutionStatus and an XQuery executor.
 * On bad input, the helpers add items to that status and return a fallback value instead of
 * throwing. items() renders the added items as "SEVERITY code" and clears them, so each assertion
 * sees only what the calls since the previous check reported. The tests cover string, number and
 * date fix-ups, binary conversions, properties and variables, saved values, sequence files, URL
 * I/O, validation reports and the external map.
 */
package org.talend.transform.runtime.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.transform.runtime.lib.ExecutionStatus;
import org.talend.transform.runtime.lib.MapExecutionRuntimeContextImpl;
import org.talend.transform.runtime.lib.MapExecutorConfig;
import org.talend.transform.runtime.lib.MapXQueryExecutorFactory;
import org.talend.transform.runtime.lib.xquery.XQueryExecutor;
import org.talend.transform.runtime.lib.xquery.saxon.SaxonProcessor;

import com.sun.net.httpserver.HttpServer;

/**
 * RuntimeSupport called directly, with the runtime context installed as the executor's prolog does.
 */
public class RuntimeSupportTest {

    /**
     * A temporary directory per test holds the sequence file and the URL test file, and is deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The status shared with the context; every report a helper makes lands here.
     */
    private ExecutionStatus _status;

    private MapExecutionRuntimeContextImpl _context;

    @Before
    public void installContext() {
        // A new status for each test keeps earlier reports out of the assertions.
        _status = new ExecutionStatus();
        MapLocation location = new MapLocation("testproject", "maps/good");
        // The executor is built for the same project and path, and both are looked up through the
        // test class's class loader.
        XQueryExecutor executor = MapXQueryExecutorFactory.get(
                new MapExecutorConfig(getClass().getClassLoader(), location.getProjectName(), location.getPath()), _status);
        _context = new MapExecutionRuntimeContextImpl(location, _status, executor);
        // A mutable, empty properties map lets tests add execution properties through the context
        // later on.
        _context.setExecutionProperties(new HashMap<>());
        // Installing the context lets the static helpers find the status, the properties and the
        // variables.
        MapExecutionRuntimeContextManager.set(_context);
    }

    @After
    public void removeContext() {
        // Removing the context keeps one test's context from reaching the next test.
        MapExecutionRuntimeContextManager.remove();
    }

    /** @return the items added since the last call, as "SEVERITY code", and forgets them */
    private String items() {
        String s = _status.getStatusItems().stream().map(si -> si.getSeverityLevel() + " " + si.getCode())
                .collect(Collectors.joining(","));
        // Clearing the list from getStatusItems is how the status is reset between checks.
        _status.getStatusItems().clear();
        return s;
    }

    @Test
    public void stringFixups() {
        // trimString strips both ends and returns null for null.
        assertEquals("a b", RuntimeSupport.trimString(" a b "));
        assertNull(RuntimeSupport.trimString(null));
        // indexOf counts from 1, so b in abc is at 2, and a missing substring gives -1.
        assertEquals(2, RuntimeSupport.indexOf("abc", "b"));
        assertEquals(-1, RuntimeSupport.indexOf("abc", "x"));
        // Length 5 pads ab with three trailing spaces. The null marker becomes all spaces, the
        // missing marker is kept as it is, and an empty string becomes null.
        assertEquals("ab   ", RuntimeSupport.fixupOutputString(1, 5, "ab"));
        assertEquals("   ", RuntimeSupport.fixupOutputString(1, 3, CommonConstants.NULL_VALUE));
        assertEquals(CommonConstants.MISSING_VALUE, RuntimeSupport.fixupOutputString(0, 3, CommonConstants.MISSING_VALUE));
        assertNull(RuntimeSupport.fixupOutputString(0, 3, ""));
    }

    @Test
    public void numberFixupsAndFormats() throws Exception {
        // Two implied decimals put the point two digits from the right, so 12345 becomes 123.45.
        assertEquals(new BigDecimal("123.45"), RuntimeSupport.fixupInputImpliedDecimal(2, "12345"));
        // Two decimals cut the value without rounding: 1.239 gives 1.23 and -1.239 gives -1.23.
        assertEquals("1.23", RuntimeSupport.fixupOutputDecimal(1, "", 2, false, "1.239"));
        assertEquals("-1.23", RuntimeSupport.fixupOutputDecimal(1, "", 2, false, "-1.239"));
        // With the flag true and pattern 0000, 1.5 at two decimals is written without its point as
        // 150, then padded to 0150.
        assertEquals("0150", RuntimeSupport.fixupOutputDecimal(1, "0000", 2, true, "1.5"));
        // Implied-decimal output drops the point, so 123.45 at two decimals is 12345.
        assertEquals("12345", RuntimeSupport.fixupOutputImpliedDecimal(1, "", 2, "123.45"));
        // A zero fraction is dropped, so 2.0 gives 2. The integer part is padded to the pattern,
        // so -123.45 with 00000 gives -00123.45.
        assertEquals("2", RuntimeSupport.fixupOutputFloat(0, "", "2.0"));
        assertEquals("-00123.45", RuntimeSupport.fixupOutputFloat(1, "00000", "-123.45"));
        // An empty value is formatted as zero with the pattern. 7 with pattern 000 gives 007.
        assertEquals("0000", RuntimeSupport.formatNumber(1, "0000", ""));
        assertEquals("007", RuntimeSupport.formatNumberLong("000", 7));
        assertEquals("", items());
        // A bad number is reported and taken as zero
        assertEquals("0.00", RuntimeSupport.fixupOutputDecimal(1, "", 2, false, "1x"));
        assertEquals("ERROR 348", items());
    }

    @Test
    public void dateFunctions() {
        // The result is an ISO date-time with milliseconds. Text that does not fit dd/MM/yyyy
        // gives null, and so does the pattern with a trailing " b".
        assertEquals("2020-12-25T00:00:00.000", RuntimeSupport.parseDateTime("dd/MM/yyyy", "25/12/2020", "e"));
        assertNull(RuntimeSupport.parseDateTime("dd/MM/yyyy", "2020-12-25", "e"));
        assertNull(RuntimeSupport.parseDateTime("dd/MM/yyyy b", "25/12/2020", "e"));
        assertEquals("20201225", RuntimeSupport.formatDateTime("yyyyMMdd", "2020-12-25T10:00:00", "e"));
        assertEquals("2020", RuntimeSupport.extractFromDateTime(CommonConstants.EXTRACT_YEAR, "2020-12-25T10:11:12", "e"));
        // The timezone is written as +0200, without a colon. An unknown extract code, 99, gives
        // null.
        assertEquals("+0200", RuntimeSupport.extractFromDateTime(CommonConstants.EXTRACT_TIMEZONE, "2020-12-25T10:11:12+02:00", "e"));
        assertNull(RuntimeSupport.extractFromDateTime(99, "2020-12-25", "e"));
        // Adding 7 days crosses the year end, so 2020-12-25 gives 2021-01-01. The Z zone is kept
        // and milliseconds are added.
        assertEquals("2021-01-01T00:00:00.000Z", RuntimeSupport.addToDateTime(CommonConstants.ADD_DAYS, 7, "2020-12-25T00:00:00Z", "e"));
        // One error comes from each of the two null parses and one from extract code 99, in call
        // order.
        assertEquals("ERROR 336,ERROR 335,ERROR 336", items());
        // A value at midnight converts without a report.
        assertEquals("2020-12-25", RuntimeSupport.convertDateTimeToDate("e", 1, "2020-12-25T00:00:00.000"));
        assertEquals("", items());
        // A time of day that is not midnight is dropped with a WARN 327. The status text names
        // side 1 and map element e of the context's location.
        assertEquals("2020-12-25", RuntimeSupport.convertDateTimeToDate("e", 1, "2020-12-25T10:00:00"));
        assertTrue(_status.toString(), _status.toString().contains("WARN 327 on side 1"));
        assertTrue(_status.toString(), _status.toString().contains("map element e of /testproject/maps/good"));
        assertEquals("WARN 327", items());
        // Only the leading ISO shape is checked, because the current time and zone vary.
        assertTrue(RuntimeSupport.getCurrentDateTime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}.*"));
    }

    @Test
    public void dataDateConversions() {
        // As the outputs show, type 31 is a date, 30 a date-time and 32 a time. The flag true
        // reads into ISO form and false writes out of it, so 20201225 reads as 2020-12-25 and
        // 2020-12-25 writes as 251220.
        assertEquals("2020-12-25", RuntimeSupport.convertDataDate(true, 31, 0, -1, -1, "e", "20201225"));
        assertEquals("251220", RuntimeSupport.convertDataDate(false, 31, 2, -1, -1, "e", "2020-12-25"));
        // 202012251030 is read as a date-time, with seconds of 00 added.
        assertEquals("2020-12-25T10:30:00", RuntimeSupport.convertDataDate(true, 30, 8, -1, -1, "e", "202012251030"));
        assertEquals("10:30:00", RuntimeSupport.convertDataDate(true, 32, 6, -1, -1, "e", "1030"));
        // Writing a time drops the seconds and the offset, so 10:30:00+01:00 gives 1030.
        assertEquals("1030", RuntimeSupport.convertDataDate(false, 32, 6, -1, -1, "e", "10:30:00+01:00"));
        assertEquals("", items());
        // A date format holds no time, a month 13 is no month: the value is kept and reported
        assertEquals("20201225", RuntimeSupport.convertDataDate(true, 30, 0, -1, -1, "e", "20201225"));
        assertEquals("20201325", RuntimeSupport.convertDataDate(true, 31, 0, -1, -1, "e", "20201325"));
        // Changing the two -1 arguments to 1 and 6 makes an otherwise valid date fail as well.
        assertEquals("20201225", RuntimeSupport.convertDataDate(true, 31, 0, 1, 6, "e", "20201225"));
        assertEquals("ERROR 337,ERROR 337,ERROR 337", items());
    }

    @Test
    public void binaryConversionsRoundTrip() {
        // With a third argument of 0, a SHORT is written big-endian, so -2 becomes ff fe. Reading
        // with true restores -2.
        byte[] bytes = RuntimeSupport.convertDataToBinary(false, CommonTypes.SHORT, 0, "e", "-2");
        assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xfe }, bytes);
        assertEquals("-2", RuntimeSupport.convertDataFromBinary(true, CommonTypes.SHORT, 0, "e", bytes));
        // A third argument of 1 writes little-endian: 258 is 0x0102, giving the bytes 02 01 00 00.
        bytes = RuntimeSupport.convertDataToBinary(false, CommonTypes.UINT, 1, "e", "258");
        assertArrayEquals(new byte[] { 2, 1, 0, 0 }, bytes);
        assertEquals("258", RuntimeSupport.convertDataFromBinary(true, CommonTypes.UINT, 1, "e", bytes));
        // A UINT read of four ff bytes gives 4294967295, not -1.
        assertEquals("4294967295", RuntimeSupport.convertDataFromBinary(true, CommonTypes.UINT, 0, "e", new byte[] { -1, -1, -1, -1 }));
        // DECIMAL writes -129 in two bytes as ff 7f, which is its two's complement.
        bytes = RuntimeSupport.convertDataToBinary(false, CommonTypes.DECIMAL, 0, "e", "-129");
        assertArrayEquals(new byte[] { (byte) 0xff, 0x7f }, bytes);
        assertEquals("-129", RuntimeSupport.convertDataFromBinary(true, CommonTypes.DECIMAL, 0, "e", bytes));
        assertEquals("", items());
        // 128 is out of range for a BYTE, 1.5 is not whole for an INT, STRING is not converted,
        // and a third argument of 2 is refused. Each gives null and one ERROR 337.
        assertNull(RuntimeSupport.convertDataToBinary(false, CommonTypes.BYTE, 0, "e", "128"));
        assertNull(RuntimeSupport.convertDataToBinary(false, CommonTypes.INT, 0, "e", "1.5"));
        assertNull(RuntimeSupport.convertDataToBinary(false, CommonTypes.STRING, 0, "e", "1"));
        assertNull(RuntimeSupport.convertDataFromBinary(true, CommonTypes.INT, 2, "e", bytes));
        assertEquals("ERROR 337,ERROR 337,ERROR 337,ERROR 337", items());
    }

    @Test
    public void propertiesAndVariables() {
        // This is the map installed in the context, so a write through getExecutionProperties is
        // seen by the helpers.
        _context.getExecutionProperties().put("a", "1");
        assertEquals("1", RuntimeSupport.getExecProperty("a"));
        // ${a} is replaced, and the unknown ${b} is left as written.
        assertEquals("x 1 ${b}", RuntimeSupport.replaceExecProperties("x ${a} ${b}"));
        assertNull(RuntimeSupport.getVariable("v"));
        RuntimeSupport.setVariable("v", "x");
        assertEquals("x", RuntimeSupport.getVariable("v"));
        // Setting a variable to null clears it.
        RuntimeSupport.setVariable("v", null);
        assertNull(RuntimeSupport.getVariable("v"));
        // With no context installed, lookups give null and placeholders stay unchanged, without
        // failing.
        MapExecutionRuntimeContextManager.remove();
        assertNull(RuntimeSupport.getExecProperty("a"));
        assertEquals("${a}", RuntimeSupport.replaceExecProperties("${a}"));
    }

    @Test
    public void savedOutputAndIterationValues() throws Exception {
        // saveOutputValue returns the value it stores, keyed by element and context. Another
        // context finds nothing.
        assertEquals("v", RuntimeSupport.saveOutputValue("e", "v", "c1"));
        assertEquals("v", RuntimeSupport.getSavedOutputValue("e", "c1"));
        assertNull(RuntimeSupport.getSavedOutputValue("e", "c2"));

        // Saxon evaluates a sequence of two strings to produce the kind of value that
        // saveIterValue takes.
        Object values = SaxonProcessor.compile(SaxonProcessor.createProcessor(), "('a', 'b')", null).load().evaluate()
                .getUnderlyingValue();
        List<Object> contexts = new ArrayList<>();
        // Saving returns both items. An empty context list gets one null context added, and
        // lookups with null then find the items.
        assertEquals(2, RuntimeSupport.saveIterValue("e", values, contexts).size());
        assertEquals(Arrays.asList((Object) null), contexts);
        assertEquals(2, RuntimeSupport.getSavedIterValue("e", null).size());
        // A second save for the same element and context appends, so 2 plus 2 gives 4.
        // resetIterSaved(null) empties it.
        RuntimeSupport.saveIterValue("e", values, contexts);
        assertEquals(4, RuntimeSupport.getSavedIterValue("e", null).size());
        RuntimeSupport.resetIterSaved(null);
        assertTrue(RuntimeSupport.getSavedIterValue("e", null).isEmpty());
        // Values saved for two contexts at once are not shared by them
        RuntimeSupport.saveIterValue("e", values, new ArrayList<>(Arrays.asList("c1", "c2")));
        // c1 gains 2 more items, 4 in all, while c2 keeps its 2.
        RuntimeSupport.saveIterValue("e", values, new ArrayList<>(Arrays.asList("c1")));
        assertEquals(4, RuntimeSupport.getSavedIterValue("e", "c1").size());
        assertEquals(2, RuntimeSupport.getSavedIterValue("e", "c2").size());
    }

    @Test
    public void fileSequenceNumberCountsUp() throws Exception {
        // Setting context.dir as an execution property lets the path use ${context.dir}, which the
        // helper expands.
        _context.getExecutionProperties().put("context.dir", tmp.getRoot().getPath());
        String path = "${context.dir}" + File.separator + "seq.txt";
        // Each call returns the current number and stores the next one. After 1 and 2 the file
        // holds 3 as ASCII text.
        assertEquals(1, RuntimeSupport.getFileSequenceNumber(path));
        assertEquals(2, RuntimeSupport.getFileSequenceNumber(path));
        assertEquals("3", new String(Files.readAllBytes(new File(tmp.getRoot(), "seq.txt").toPath()), "US-ASCII"));
        // A path in a missing directory gives -1 and one FATAL 3016.
        assertEquals(-1, RuntimeSupport.getFileSequenceNumber(tmp.getRoot().getPath() + "/no/seq.txt"));
        assertEquals("FATAL 3016", items());
    }

    @Test
    public void bytesFromAndToUrls() throws Exception {
        File file = tmp.newFile("in.bin");
        Files.write(file.toPath(), new byte[] { 1, 2 });
        // getBytesUrl returns the bytes behind a file URL. A missing file, or a string that is not
        // a URL, gives null.
        assertArrayEquals(new byte[] { 1, 2 }, RuntimeSupport.getBytesUrl(file.toURI().toString()));
        assertNull(RuntimeSupport.getBytesUrl(new File(tmp.getRoot(), "none").toURI().toString()));
        assertNull(RuntimeSupport.getBytesUrl("nowhere"));
        // The file protocol writes nothing
        RuntimeSupport.putBytesUrl(file.toURI().toString(), new byte[] { 3 });
        // One error each from the two failed reads and the file write, in call order.
        assertEquals("ERROR 306,ERROR 318,ERROR 306", items());

        // http sends the bytes as the request's body
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 on loopback lets the system pick a free port. The handler copies the request body
        // and answers 200 with no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            IOUtils.copy(exchange.getRequestBody(), received);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            RuntimeSupport.putBytesUrl("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/out",
                    new byte[] { 4, 5 });
        } finally {
            // stop(0) in finally shuts the server down even if the put throws.
            server.stop(0);
        }
        assertArrayEquals(new byte[] { 4, 5 }, received.toByteArray());
        // The http put reports nothing.
        assertEquals("", items());
    }

    @Test
    public void validationReports() {
        // The same list is passed to every helper, and its two paths, /out/name and /out/row, are
        // the ones the nested report names later.
        List<Object> items = Arrays.asList("/out/name", "1", "2", "/out/row", "1", "2");
        // Each validation call returns its value, with surrounding spaces trimmed by
        // validateValue, and reports under a parent item instead of throwing.
        assertEquals("abcd", RuntimeSupport.validateLength(false, 2, 3, items, "abcd"));
        assertEquals("a", RuntimeSupport.validateLength(true, 2, 3, items, "a"));
        assertEquals("", RuntimeSupport.validateLength(true, 2, 3, items, ""));
        assertEquals("A", RuntimeSupport.validateValue("A", items, 0));
        assertEquals("C", RuntimeSupport.validateValue(" C ", items, 0));
        assertEquals("ERROR 500,ERROR 501,ERROR 505", nestedItems());
        assertFalse(RuntimeSupport.isValid(Arrays.asList("2"), "/out/row"));
        assertTrue(RuntimeSupport.isValid(Arrays.asList("2"), "/out/name"));

        // castFailure repairs values toward a type. Type 30 turns a date into a midnight date-time
        // and rewrites the offset +0200 as +02:00. Type 31 turns a bare year into January 1, type
        // 32 keeps a date-time's time, type 12 turns TRUE into 1, and type 22 turns a decimal
        // comma into a point.
        assertEquals("2020-01-01T00:00:00", RuntimeSupport.castFailure(items, 30, "2020-01-01"));
        assertEquals("2020-01-01T10:00:00.000+02:00", RuntimeSupport.castFailure(items, 30, "2020-01-01T10:00:00.000+0200"));
        assertEquals("2020-01-01", RuntimeSupport.castFailure(items, 31, "2020"));
        assertEquals("10:00:00", RuntimeSupport.castFailure(items, 32, "2020-01-01T10:00:00"));
        assertEquals("1", RuntimeSupport.castFailure(items, 12, "TRUE"));
        assertEquals("1.5", RuntimeSupport.castFailure(items, 22, "1,5"));
        assertEquals("", items());
        // x cannot be cast to type 12 and gives null.
        assertNull(RuntimeSupport.castFailure(items, 12, "x"));
        // validationReport returns null and writes the collected failures into the status. The
        // expected text shows a parent ERROR 0 for /out/row with Occurrence 2, and nested beneath
        // it an ERROR 0 carrying x for /out/name.
        assertNull(RuntimeSupport.validationReport(items));
        String text = _status.toString();
        assertTrue(text, text.contains("ERROR 0\n    Occurrence: 2\n    map element /out/row of /testproject/maps/good\n"
                + "    ERROR 0\n        x\n        Occurrence: 2\n        map element /out/name"));
    }

    /** @return the items nested under the items added, as "SEVERITY code", and forgets the items */
    private String nestedItems() {
        // Only lines that start with exactly four spaces and then ERROR are kept, which are the
        // children of top-level items. Deeper lines start with eight spaces and are left out.
        String text = _status.toString();
        _status.getStatusItems().clear();
        return Arrays.stream(text.split("\n")).filter(l -> l.startsWith("    ERROR")).map(String::trim)
                .collect(Collectors.joining(","));
    }

    @Test
    public void externalMap() {
        // Without TRANSFORM_EXTERNAL_MAP in the properties, get returns null, and both get and put
        // report ERROR 352.
        assertNull(RuntimeSupport.getValueFromExternalMap("k"));
        RuntimeSupport.putValueToExternalMap("k", "v");
        assertEquals("ERROR 352,ERROR 352", items());
        Map<String, Object> external = new HashMap<>();
        _context.getExecutionProperties().put(CommonConstants.TRANSFORM_EXTERNAL_MAP, external);
        // Once a map is installed under that key, put writes into the caller's own map object.
        RuntimeSupport.putValueToExternalMap("k", "v");
        assertEquals("v", RuntimeSupport.getValueFromExternalMap("k"));
        assertEquals("v", external.get("k"));
        assertEquals("", items());
    }
}
