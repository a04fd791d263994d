/*
 * Tests that DispatcherSaxWriter forwards each SAX event to every handler added to it, and that
 * ByteInputStreamReader turns each byte value into the char with the same number. Recorder writes
 * a compact trace of the events it receives, so two recorders can be compared as strings.
 */
package org.talend.transform.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class IoBaseTest {

    /**
     * The trace uses [ and ] for the document, < plus the local name and attribute count for a
     * start tag, the raw text, and > for an end tag, so one row with one attribute and text "bc"
     * gives "[<row1bc>]".
     */
    private static class Recorder extends DefaultHandler {
        final StringBuilder events = new StringBuilder();

        @Override
        public void startDocument() {
            events.append("[");
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            events.append("<").append(localName).append(atts.getLength());
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            events.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            events.append(">");
        }

        @Override
        public void endDocument() {
            events.append("]");
        }
    }

    @Test
    public void dispatcherHandsEachEventToEveryHandler() throws Exception {
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        // addHandler returns the dispatcher, so handlers can be chained and then receive events in
        // the order added.
        DispatcherSaxWriter dispatcher = new DispatcherSaxWriter().addHandler(a).addHandler(b);
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "id", "id", "CDATA", "1");
        dispatcher.startDocument();
        dispatcher.startElement("", "row", "row", atts);
        // Offset 1 and length 2 of "abc" hand over only "bc".
        dispatcher.characters("abc".toCharArray(), 1, 2);
        dispatcher.endElement("", "row", "row");
        dispatcher.endDocument();
        assertEquals("[<row1bc>]", a.events.toString());
        assertEquals(a.events.toString(), b.events.toString());
    }

    @Test
    public void byteReaderMapsEveryByteToTheSameChar() throws IOException {
        // Values 128 to 255 become negative bytes; the reader must still give chars 128 to 255,
        // not sign-extended ones.
        byte[] bytes = new byte[256];
        for (int i = 0; i < 256; i++) {
            bytes[i] = (byte) i;
        }
        char[] chars = new char[300];
        int n;
        try (ByteInputStreamReader reader = new ByteInputStreamReader(new ByteArrayInputStream(bytes))) {
            // 290 chars are asked for from offset 10, but only the 256 bytes exist, so n is 256
            // and the next read returns -1.
            n = reader.read(chars, 10, 290);
            assertEquals(-1, reader.read(chars, 0, 1));
        }
        assertEquals(256, n);
        for (int i = 0; i < 256; i++) {
            assertEquals(i, chars[10 + i]);
        }
    }
}
