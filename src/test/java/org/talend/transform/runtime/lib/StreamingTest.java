/*
 * Checks that StreamingXMLReader splits rows into one chunk document each and that
 * StreamingXMLWriter merges the chunks back into a single document. Rows built by JavaMapIoTest go
 * through the reader into a recording filter that copies each chunk, then the writer, then a
 * second recorder at the end. Both recorders' event strings and the shared status's chunk count
 * are joined into one string and compared with the expected text.
 */
package org.talend.transform.runtime.lib;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.talend.transform.io.JavaMapIoTest;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

public class StreamingTest {

    /** Writes "[" and "]" for a document, "<name" and ">" for an element, and the text; passes them on. */
    private static class Recorder extends XMLFilterImpl {
        /**
         * Package access lets stream read the recording after the parse.
         */
        final StringBuilder _events = new StringBuilder();

        Recorder(ContentHandler next) {
            // With a null handler, as for the last recorder, XMLFilterImpl passes the events on to
            // nothing, so only the recording remains.
            setContentHandler(next);
        }

        @Override
        public void startDocument() throws SAXException {
            _events.append('[');
            super.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            // Records the local name only, without prefix or attributes, so expected strings stay
            // short.
            _events.append('<').append(localName);
            super.startElement(uri, localName, qName, atts);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            _events.append(ch, start, length);
            super.characters(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            _events.append('>');
            super.endElement(uri, localName, qName);
        }

        @Override
        public void endDocument() throws SAXException {
            _events.append(']');
            super.endDocument();
        }
    }

    /**
     * Runs the rows through the streaming reader, a query that copies each chunk, and the writer.
     * 
     * @return the chunks the query saw, then the merged output
     */
    private static String stream(List<?> rows) throws Exception {
        // The reader and the writer share this status; its chunk count is read after the parse.
        StreamingStatus status = StreamingStatus.create(null);
        // The reader gets the row path with a leading slash, the writer without one.
        StreamingXMLReader reader = new StreamingXMLReader("/root/row", JavaMapIoTest.reader(rows), status);
        Recorder out = new Recorder(null);
        Recorder chunks = new Recorder(new StreamingXMLWriter(out, "root/row", status));
        reader.setContentHandler(chunks);
        reader.parse();
        return status.getChunkCount() + " " + chunks._events + " " + out._events;
    }

    @Test
    public void eachRowIsAChunkAndTheChunksMergeIntoOneDocument() throws Exception {
        // Three rows give three chunk documents, each a root with one row; the writer emits a
        // single document start, a single root and a single document end around all three rows.
        assertEquals("3 [<root<row<namea><age1>>>][<root<row<nameb><age2>>>][<root<row<namec><age3>>>] "
                + "[<root<row<namea><age1>><row<nameb><age2>><row<namec><age3>>>]",
                stream(Arrays.asList(JavaMapIoTest.row("a", 1), JavaMapIoTest.row("b", 2), JavaMapIoTest.row("c", 3))));
        // With no rows the count is still 1: one empty root document goes through, and the writer
        // passes it on unchanged.
        assertEquals("1 [<root>] [<root>]", stream(Collections.emptyList()));
    }
}
