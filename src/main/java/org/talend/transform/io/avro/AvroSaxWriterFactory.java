/*
 * Builds the Avro writer for an element config. getConfiguration turns the element's AvroRepConfig
 * into an AvroConfiguration, and getWriter casts that configuration back and pairs it with the
 * schema and the stream taken from the result. Either cast fails with a ClassCastException when
 * handed another config type.
 */
package org.talend.transform.io.avro;

import java.io.OutputStream;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.Messages;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.AvroRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.utils.ResultUtils;

/**
 * Creates the Avro writer (element configs with an {@code AvroRepConfig}). It writes to the output
 * stream of a {@link StreamResult}, or to the file its system id names.
 */
public class AvroSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        AvroRepConfig repConfig = (AvroRepConfig) elemIOConfig.getRepConfig();
        return new AvroConfiguration(repConfig.getSerializedWithoutSchema());
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        return new AvroSaxWriter(schema, getOutputStream(result), (AvroConfiguration) config);
    }

    private OutputStream getOutputStream(Result result) {
        // A result other than a StreamResult, or one from which ResultUtils yields no stream, ends
        // in the exception below rather than in a writer holding a null stream.
        OutputStream os = result instanceof StreamResult ? ResultUtils.getOutputStream((StreamResult) result) : null;
        if (os == null) {
            throw new IllegalArgumentException(Messages.getMessage("AvroSaxWriterFactory.NoOutputStream"));
        }
        return os;
    }
}
