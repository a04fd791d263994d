package org.talend.transform.io.avro;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.EncoderFactory;
import org.talend.transform.io.SaxWriterException;
import org.xml.sax.SAXException;

/**
 * Writes the root datums to an output stream: appended to an Avro container file that starts with
 * the schema, or one after the other as plain binary datums when the configuration says
 * serialized without schema. The end of the writer flushes and closes the stream.
 */
public class AvroSaxWriter extends AbstractAvroSaxWriter {

    private final AvroConfiguration _config;

    /**
     * Set only for container output; when null, _encoder is set instead, and write and endWriter
     * rely on exactly one being set.
     */
    private DataFileWriter<Object> _fileWriter;

    private BinaryEncoder _encoder;

    public AvroSaxWriter(Schema rootSchema, OutputStream outputStream, AvroConfiguration config) {
        super(rootSchema, outputStream);
        _config = config;
    }

    @Override
    public DatumWriter<Object> createDatumWriter(Schema schema, OutputStream outputStream) throws SAXException {
        DatumWriter<Object> datumWriter = new GenericDatumWriter<>(schema);
        if (_config.getSerializedWithoutSchema()) {
            // The binary encoder buffers, so endWriter must flush it before closing the stream or
            // trailing datums are lost.
            _encoder = EncoderFactory.get().binaryEncoder(outputStream, null);
        } else {
            try {
                // Creating the container writes its header, schema included, to the stream at
                // once.
                _fileWriter = new DataFileWriter<>(datumWriter).create(schema, outputStream);
            } catch (IOException e) {
                throw new SAXException(e);
            }
        }
        return datumWriter;
    }

    @Override
    public void write(DatumWriter<Object> datumWriter, Object datum) throws IOException {
        if (_fileWriter != null) {
            _fileWriter.append(datum);
        } else {
            datumWriter.write(datum, _encoder);
        }
    }

    @Override
    public void endWriter() {
        try {
            // Closing the file writer flushes it and closes the stream.
            if (_fileWriter != null) {
                _fileWriter.close();
            } else {
                _encoder.flush();
                getOutputStream().close();
            }
        } catch (IOException e) {
            throw new SaxWriterException(this, e);
        } finally {
            // Cleared, and the superclass ended, even when flushing or closing throws.
            _fileWriter = null;
            _encoder = null;
            super.endWriter();
        }
    }
}
