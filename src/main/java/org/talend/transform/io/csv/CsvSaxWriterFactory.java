package org.talend.transform.io.csv;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.utils.ResultUtils;

/**
 * Creates the CSV writer of an element config with a {@link CsvRepConfig}. It writes to the writer
 * or the output stream of a {@link StreamResult}, else to the file its system id names.
 */
public class CsvSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // A rep config of another type throws ClassCastException here.
        return new CsvConfiguration((CsvRepConfig) elemIOConfig.getRepConfig());
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        // Only a StreamResult is accepted; any other Result throws ClassCastException.
        StreamResult streamResult = (StreamResult) result;
        // The writer is preferred over a stream. Characters go straight to it, so the configured
        // encoding does not apply.
        if (streamResult.getWriter() != null) {
            return new CsvSaxWriter(schema, streamResult.getWriter(), (CsvConfiguration) config);
        }
        return new CsvSaxWriter(schema, ResultUtils.getOutputStream(streamResult), (CsvConfiguration) config);
    }
}
