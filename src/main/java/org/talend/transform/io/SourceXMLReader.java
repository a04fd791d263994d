package org.talend.transform.io;

import java.io.IOException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * An XML reader that knows its input: {@link #parse()} reads it and sends its SAX events to the
 * content handler.
 */
public interface SourceXMLReader extends XMLReader {

    /**
     * No argument is taken; the implementation fixes the input, e.g. at construction.
     */
    void parse() throws IOException, SAXException;
}
