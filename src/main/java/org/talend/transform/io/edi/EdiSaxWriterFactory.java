package org.talend.transform.io.edi;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.EdiRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.utils.ResultUtils;

/**
 * Creates the EDI writer of element configs with an {@link EdiRepConfig}; it writes to the writer,
 * or else the output stream, of a {@link StreamResult}.
 */
public class EdiSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // A rep config of another type throws ClassCastException here.
        return new EdiConfiguration((EdiRepConfig) elemIOConfig.getRepConfig());
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        StreamResult streamResult = (StreamResult) result;
        // The output stream is looked up even when the result has a writer; the writer, when not
        // null, is the one used.
        return new EdiSaxWriter(schema, (EdiConfiguration) config, streamResult.getWriter(),
                ResultUtils.getOutputStream(streamResult));
    }
}
