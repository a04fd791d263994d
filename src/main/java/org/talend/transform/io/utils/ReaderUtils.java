/*
 * Turns a JAXP stream source or an object source into a BufferedReader. Each public method tests
 * its input in a fixed order. Bytes are decoded by the stream helper, with UTF-8 when no encoding
 * is given. Every reader then goes through the reader helper, which wraps it unless it is already
 * buffered.
 */
package org.talend.transform.io.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.transform.stream.StreamSource;

import org.talend.transform.io.ObjectSource;

/**
 * Opens character readers on sources.
 */
public final class ReaderUtils {

    private ReaderUtils() {
    }

    /**
     * Reads the source's reader, else its stream in the encoding, else its system id as a URL.
     */
    public static BufferedReader getBufferedReader(StreamSource source, String encoding) throws IOException {
        // A reader is taken before a stream or a system id, so a source holding both is read
        // through its reader and the encoding is ignored.
        if (source.getReader() != null) {
            return toBuffered(source.getReader());
        }
        if (source.getInputStream() != null) {
            return toBuffered(source.getInputStream(), encoding);
        }
        if (source.getSystemId() != null) {
            // The system id must be an absolute URL. A bare path such as a plain file name has no
            // protocol, so the URL constructor throws MalformedURLException, which is an
            // IOException.
            return toBuffered(new URL(source.getSystemId()).openStream(), encoding);
        }
        throw new IOException("The source has no reader, stream or system id");
    }

    /**
     * Reads a String, a byte array (in the encoding), an InputStream or a Reader.
     */
    public static BufferedReader getBufferedReader(ObjectSource source, String encoding) throws IOException {
        Object o = source.getObject();
        if (o instanceof String) {
            return toBuffered(new StringReader((String) o));
        }
        if (o instanceof byte[]) {
            return toBuffered(new ByteArrayInputStream((byte[]) o), encoding);
        }
        if (o instanceof InputStream) {
            return toBuffered((InputStream) o, encoding);
        }
        if (o instanceof Reader) {
            return toBuffered((Reader) o);
        }
        throw new IOException("Unsupported object source: " + (o == null ? null : o.getClass().getName()));
    }

    private static BufferedReader toBuffered(InputStream is, String encoding) throws IOException {
        // An unknown encoding name makes the InputStreamReader constructor throw
        // UnsupportedEncodingException.
        return toBuffered(encoding == null ? new InputStreamReader(is, "UTF-8") : new InputStreamReader(is, encoding));
    }

    private static BufferedReader toBuffered(Reader reader) {
        // A reader that is already buffered is returned as it is, so no second buffer is layered
        // over it.
        return reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
    }
}
