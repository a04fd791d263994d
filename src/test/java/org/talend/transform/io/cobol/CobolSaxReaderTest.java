/*
 * Reads fixed-length ASCII records with CobolSaxReader against a schema whose union field behaves
 * like COBOL REDEFINES. The SAX output is turned into XML text by an identity TransformerHandler,
 * and warnings are collected. read gives the configuration a parse tree cache built from the same
 * SCHEMA, from which the alternatives' isPresent expressions are evaluated, and sets doc/R as the
 * record path.
 */
package org.talend.transform.io.cobol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.junit.Test;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.cache.ParseTreeCacheFactory;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class CobolSaxReaderTest {

    // REDEFINES: T 1 chooses A (2 bytes), T 2 chooses B (3 bytes), both in the 3 bytes before Z
    private static final Schema SCHEMA = new Schema.Parser().parse(("{'type': 'record', 'name': 'R', 'fields': ["
            + "{'name': 'T', 'type': {'type': 'string', 'talend.data.type': 'decimal', 'talend.min.len': '1'}},"
            + "{'name': 'C', 'talend.field.invisible': 'true', 'type': ["
            + " {'type': 'record', 'name': 'A', 'talend.expr.isPresent': '/R/T = 1', 'fields': [{'name': 'N',"
            + "  'type': {'type': 'string', 'talend.data.type': 'decimal', 'talend.min.len': '2'}}]},"
            + " {'type': 'record', 'name': 'B', 'talend.expr.isPresent': '/R/T = 2', 'fields': [{'name': 'S',"
            + "  'type': {'type': 'string', 'talend.min.len': '3'}}]}]},"
            + "{'name': 'Z', 'type': {'type': 'string', 'talend.min.len': '1'}}]}").replace('\'', '"'));

    /**
     * Warnings gather across every read in one test instance, each as its line number and then the
     * message.
     */
    private final List<String> _warnings = new ArrayList<>();

    private String read(String data) throws Exception {
        CobolConfiguration config = new CobolConfiguration().setCharset(StandardCharsets.US_ASCII)
                .setParseTreeCache(new ParseTreeCacheFactory().createCache(SCHEMA));
        CobolSaxReader reader = new CobolSaxReader(SCHEMA, config);
        // doc becomes the root element and each record an R element under it.
        reader.setRecordElementPathToRoot("doc/R");
        TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
        handler.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter xml = new StringWriter();
        handler.setResult(new StreamResult(xml));
        reader.setContentHandler(handler);
        // Only warnings are recorded; the parse error in the test still comes out as a thrown
        // SAXParseException.
        reader.setErrorHandler(new DefaultHandler() {
            @Override
            public void warning(SAXParseException e) {
                _warnings.add(e.getLineNumber() + " " + e.getMessage());
            }
        });
        reader.parse(new ObjectSource(data.getBytes(StandardCharsets.US_ASCII)));
        return xml.toString();
    }

    @Test
    public void redefinesReadsTheAlternativeItsIsPresentExpressionChooses() throws Exception {
        // Tracing "112 z2xyzz3   z" in 5-byte records: T 1 picks A, which takes "12" and leaves
        // one blank before Z; T 2 picks B with "xyz"; T 3 picks neither, so the three bytes are
        // skipped. The invisible C never shows as an element.
        assertEquals("<doc><R><T>1</T><A><N>12</N></A><Z>z</Z></R><R><T>2</T><B><S>xyz</S></B><Z>z</Z></R>"
                + "<R><T>3</T><Z>z</Z></R></doc>", read("112 z2xyzz3   z"));
        // The warning's line number, 3, is the third record, where no alternative's expression
        // held.
        assertEquals("[3 COBOL conversion at /R/C: None of the alternatives is present]", _warnings.toString());
        try {
            // In "11", T 1 picks A, but only one byte is left for its two-byte N, so parsing stops
            // with an error naming that field.
            read("11");
            fail();
        } catch (SAXParseException e) {
            assertEquals("The record ends before its field /R/C/[0]/N", e.getMessage());
        }
    }
}
