package org.talend.transform.io.json.input;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.utils.ReaderUtils;
import org.xml.sax.SAXException;

/**
 * The characters of a JSON source: a stream source (reader, stream in the encoding, or system id),
 * or an object source (a String, bytes in the encoding, a stream or a reader). A byte order mark
 * at the start is skipped. It supports mark, so the tokener reads it without buffering it again.
 */
public class JsonCharReader extends Reader {

    private static final int BOM = 0xFEFF;

    private final BufferedReader _reader;
    private final String _publicId;
    private final String _systemId;

    /**
     * @param encoding the encoding of byte inputs; null reads them as UTF-8
     */
    public JsonCharReader(Source input, String encoding) throws IOException, SAXException {
        _systemId = input.getSystemId();
        if (input instanceof StreamSource) {
            _publicId = ((StreamSource) input).getPublicId();
            _reader = ReaderUtils.getBufferedReader((StreamSource) input, encoding);
        } else if (input instanceof ObjectSource) {
            _publicId = null;
            _reader = ReaderUtils.getBufferedReader((ObjectSource) input, encoding);
        } else {
            // Only StreamSource and ObjectSource are readable. Any other Source type is rejected
            // with a SAXException.
            throw new SAXException(Messages.getMessage("JsonCharReader.unsupportedSource", input.getClass().getName()));
        }
        // A mark of 1 is enough to read one character and step back over it.
        _reader.mark(1);
        // After decoding, a byte order mark is the single character 0xFEFF. Anything else,
        // including end of input (-1), is reset so the first character is kept.
        if (_reader.read() != BOM) {
            _reader.reset();
        }
    }

    public String getPublicId() {
        return _publicId;
    }

    public String getSystemId() {
        return _systemId;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return _reader.read(cbuf, off, len);
    }

    @Override
    public int read() throws IOException {
        return _reader.read();
    }

    @Override
    public boolean markSupported() {
        // Always true because the wrapped BufferedReader supports mark.
        return true;
    }

    @Override
    public void mark(int readAheadLimit) throws IOException {
        // Reading more than readAheadLimit characters after this call invalidates the mark, so a
        // later reset fails.
        _reader.mark(readAheadLimit);
    }

    @Override
    public void reset() throws IOException {
        _reader.reset();
    }

    @Override
    public void close() throws IOException {
        _reader.close();
    }
}
