/*
 * Sends IDoc text to a character writer; the stream constructor wraps the stream in a buffered
 * writer that encodes with the configured encoding, UTF-8 when none is set, and then uses the
 * writer constructor.
 */
package org.talend.transform.io.idocs;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Sends the IDoc text to a Writer, or to an OutputStream encoded with the configured encoding.
 */
public class SapIDocsOutputHandler {

    private final Writer _writer;

    public SapIDocsOutputHandler(Writer writer, SapIDocsConfiguration config) {
        _writer = writer;
    }

    public SapIDocsOutputHandler(OutputStream outputStream, SapIDocsConfiguration config) {
        this(new BufferedWriter(new OutputStreamWriter(outputStream, Charset.forName(config.getEncodingOrDefault()))),
                config);
    }

    public void write(String text) throws IOException {
        _writer.write(text);
    }

    /**
     * Closes the wrapped writer; on the stream path the buffered writer flushes its last text
     * first, so output can be cut short unless this is called.
     */
    public void close() throws IOException {
        _writer.close();
    }
}
