package org.talend.transform.io.avro;

import org.talend.transform.io.RepConfiguration;

/**
 * Settings of the Avro writer, taken from an {@code AvroRepConfig}.
 */
public class AvroConfiguration implements RepConfiguration {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction; AvroSaxWriter reads it once, when the datum writer is created, to
     * pick the output form.
     */
    private final boolean _serializedWithoutSchema;

    /**
     * @param serializedWithoutSchema true to write plain binary datums, false for an Avro container
     *            file that holds the schema
     */
    public AvroConfiguration(boolean serializedWithoutSchema) {
        _serializedWithoutSchema = serializedWithoutSchema;
    }

    public boolean getSerializedWithoutSchema() {
        return _serializedWithoutSchema;
    }
}
