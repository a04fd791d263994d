package org.talend.transform.io.utils;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

/**
 * Builds JAXP sources.
 */
public final class SourceUtils {

    private SourceUtils() {
    }

    /**
     * @return a stream source with the input's stream, reader and ids, or null for a null input
     */
    public static Source toStreamSource(InputSource input) {
        if (input == null) {
            return null;
        }
        StreamSource source = new StreamSource();
        source.setInputStream(input.getByteStream());
        source.setReader(input.getCharacterStream());
        source.setSystemId(input.getSystemId());
        source.setPublicId(input.getPublicId());
        return source;
    }

    /**
     * @return a source with nothing to read, for inputs that have none
     */
    public static Source getDummySource() {
        return new StreamSource(new java.io.StringReader(""));
    }
}
