/*
 * Tests that MapXQueryExecutorFactory compiles a map's XQuery into an executor and reports compile
 * failures as items of an ExecutionStatus. The helper run feeds an XML string through TextReader
 * into the executor and serializes the executor's SAX output to a string. The helper compile
 * builds a config with only the query text set and returns the status the factory filled. One test
 * runs a map loaded through the test class loader and checks its output, value sets and sequence
 * conversions. The other checks the error code and position, the rejection of Java calls, and that
 * the executor of a failed compile throws when run.
 */
package org.talend.transform.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.lib.xquery.XQueryExecutor;
import org.talend.transform.runtime.lib.xquery.XQueryRunException;
import org.talend.transform.runtime.lib.xquery.saxon.SaxonProcessor;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

public class MapXQueryExecutorFactoryTest {

    /** A reader of an XML text. */
    static class TextReader extends XMLFilterImpl implements SourceXMLReader {
        private final String _xml;

        /**
         * Namespace awareness is set before the parser is built so that events carry URIs and
         * local names; the parser becomes this filter's parent, so parsing delegates to it and its
         * events pass through the filter.
         */
        TextReader(String xml) throws Exception {
            SAXParserFactory f = SAXParserFactory.newInstance();
            f.setNamespaceAware(true);
            setParent(f.newSAXParser().getXMLReader());
            _xml = xml;
        }

        @Override
        public void parse() throws IOException, SAXException {
            // Wraps the held text in a fresh InputSource on each call, so the same reader can be
            // parsed more than once.
            parse(new InputSource(new StringReader(_xml)));
        }
    }

    static String run(XQueryExecutor executor, String xml) throws Exception {
        StringWriter out = new StringWriter();
        // The identity TransformerHandler turns the executor's SAX events into text; omitting the
        // XML declaration keeps the output comparable with the expected strings.
        TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
        handler.getTransformer().setOutputProperty("omit-xml-declaration", "yes");
        handler.setResult(new StreamResult(out));
        executor.execute(new TextReader(xml), handler);
        return out.toString();
    }

    /**
     * The null arguments leave every config setting but the query text unset; the executor the
     * factory returns is dropped, only the status it filled is kept.
     */
    private static ExecutionStatus compile(String xquery) {
        ExecutionStatus status = new ExecutionStatus();
        MapXQueryExecutorFactory.get(new MapExecutorConfig(null, null, xquery, null, null), status);
        return status;
    }

    @Test
    public void mapQueryCompilesAndRuns() throws Exception {
        ExecutionStatus status = new ExecutionStatus();
        MapExecutorConfig config = new MapExecutorConfig(getClass().getClassLoader(), "testproject", "maps/good");
        XQueryExecutor executor = MapXQueryExecutorFactory.get(config, status);

        assertTrue(status.getStatusItems().isEmpty());
        assertEquals(SeverityLevel.OK, status.getHighestSeverityLevel());
        // The expected output has one name element per row, holding that row's n value in
        // capitals.
        assertEquals("<out><name>A</name><name>B</name></out>", run(executor, "<root><row n='a'/><row n='b'/></root>"));
        assertEquals("A", executor.getValueSets().get(0).get(0));

        // Compiles a separate query with a fresh Saxon processor to get a three-item sequence
        // value (one element, one integer, one string) independent of the map.
        Object values = SaxonProcessor.compile(SaxonProcessor.createProcessor(), "(<a>x</a>, 1, 'b')", null).load()
                .evaluate().getUnderlyingValue();
        List<Object> list = executor.sequenceToList(values);
        assertEquals(3, list.size());
        // valueToString gives the element's string value "x", the integer as "1", and the text
        // "null" for a null value.
        assertEquals("x|1|null", executor.valueToString(list.get(0)) + "|" + executor.valueToString(list.get(1)) + "|"
                + executor.valueToString(null));
        try {
            // A plain Java string is not a sequence, so the conversion must throw
            // XQueryRunException; reaching the next line fails the test.
            executor.sequenceToList("not a sequence");
            throw new AssertionError();
        } catch (XQueryRunException e) {
            // expected
        }
    }

    @Test
    public void compileErrorsBecomeStatusItems() throws Exception {
        ExecutionStatus status = compile("<out>{\n  1 +  }</out>");
        StatusItem si = status.getStatusItems().get(0);
        assertTrue(si.getSeverityLevel().isGreaterThan(SeverityLevel.WARN));
        // The same code and position must also appear in the status text, checked below.
        assertEquals(201, si.getCode());
        assertEquals(2, si.getLineNumber());
        assertTrue(si.getColumnNumber() > 0);
        assertTrue(status.toString(), status.toString().contains("201 at line 2, column"));

        // The licence gate: a map cannot call Java
        status = compile("declare namespace rs='java:org.talend.transform.runtime.common.RuntimeSupport';\n"
                + "rs:trimString(' a ')");
        // The status text is passed as the assertion message so a failure shows what was actually
        // reported.
        assertTrue(status.toString(), status.toString().contains("Reflexive calls to Java methods are not available"));
        assertTrue(!status.isOK());

        // The executor of a query that did not compile fails its runs
        XQueryExecutor executor = MapXQueryExecutorFactory.get(new MapExecutorConfig(null, null, "1 +", null, null), status);
        // The status reused here already holds earlier items, so only the run's exception is
        // checked, not the status.
        try {
            run(executor, "<a/>");
            throw new AssertionError();
        } catch (XQueryRunException e) {
            // expected
        }
    }
}
