/*
 * Writes EDI output text to a writer when one is set; otherwise it writes to an output stream,
 * encoding each value with the configured encoding. With neither target set, writes are silently
 * dropped. endSegment appends the segment terminator when the configuration also supplies
 * delimiters, optionally followed by a newline, and close closes whichever target is used.
 */
package org.talend.transform.io.edi;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class EdiResultHandler {
    // configuration giving the output encoding and the delimiters
    private EdiConfiguration _configuration;

    private Writer _writer;

    private OutputStream _outputStream;

    // appends a line separator after each segment terminator
    private boolean _newLineOnEndOfSegment = false;

    private static final String LINE_SEPARATOR = "\n";

    public EdiResultHandler(EdiConfiguration configuration) {
        _configuration = configuration;
    }

    public void addNewLineForSegment(boolean setNewLine) {
        _newLineOnEndOfSegment = setNewLine;
    }

    public void setWriter(Writer writer) {
        this._writer = writer;
    }

    public void setOutputStream(OutputStream outputStream) {
        this._outputStream = outputStream;
    }

    public void write(String value) throws Exception {
        writeToOutput(value);
    }

    public void write(char value) throws Exception {
        writeToOutput(String.valueOf(value));
    }

    private void writeToOutput(String value) throws Exception {
        if (value == null) {
            return;
        }
        if (_writer != null) {
            _writer.append(value);
        } else {
            if (_outputStream != null) {
                String encoding = _configuration.getEncodingOrDefault();
                // Each value is encoded on its own; an unknown encoding name fails here with an
                // exception.
                _outputStream.write(value.getBytes(encoding));
            }
        }
    }

    public void endSegment() throws Exception {
        if (_configuration instanceof EdiDelimiters) {
            // The terminator is written only when the configuration also implements the delimiters
            // type; otherwise a segment ends with just the optional newline.
            write(((EdiDelimiters) _configuration).getSegmentTerminator());
        }
        if (_newLineOnEndOfSegment) {
            writeToOutput(LINE_SEPARATOR);
        }
    }

    public void close() throws IOException {
        // When both targets are set, only the writer is closed, matching the one that writes go
        // to.
        if (_writer != null) {
            _writer.close();
        } else {
            if (_outputStream != null) {
                _outputStream.close();
            }
        }
    }
}
