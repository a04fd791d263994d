package org.talend.transform.io;

import java.io.BufferedReader;
import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.io.utils.ReaderUtils;
import org.xml.sax.SAXException;

/**
 * Base implementation for readers dealing with character-like source types
 */
public abstract class AbstractSaxCharacterReader extends AbstractSaxReader {
    private String _systemId;
    
    private String _publicId;

    /**
     * Creates a buffered character <code>BufferedReader</code>.
     * <p/>
     * Caller has to close the reader before the end of the parsing method
     * 
     * @return a buffered character <code>BufferedReader</code>
     * @throws SAXException
     *            if input's type is incompatible with the reader's ones
     */
    public BufferedReader getReader(final Source input,
            final String encoding) throws SAXException {
        try {
            // The system id is recorded for every source type, while the public id is only updated
            // for a StreamSource and keeps any earlier value otherwise.
            _systemId = input.getSystemId();
            BufferedReader reader;
            if (input instanceof StreamSource) {
               _publicId = ((StreamSource) input).getPublicId();
                reader = ReaderUtils.getBufferedReader(
                        (StreamSource) input, encoding);                
            } else if (input instanceof ObjectSource) {
                reader = ReaderUtils.getBufferedReader((ObjectSource) input,
                        encoding);
            } else {
                // Only StreamSource and ObjectSource are supported; any other Source type fails
                // here before any reader is opened.
                throw new SAXException(Messages.getMessage(
                        "AbstractSaxCharacterReader.UnsupportedSource", input.getClass()
                                .getName()));
            }
            return reader;
        } catch (IOException e) {
            // I/O failures while opening the reader are surfaced as SAXException so callers handle
            // a single exception type.
            throw new SAXException(e);
        }
    }

    public String getSystemId() {
        return _systemId;
    }

    public void setSystemId(String systemId) {
        _systemId = systemId;
    }

    public String getPublicId() {
        return _publicId;
    }

    public void setPublicId(String publicId) {
        _publicId = publicId;
    }

}
