/*
 * Creates the IDoc configuration and writer. The configuration holds only the encoding. The writer
 * goes to the result's Writer when one is set, else to its output stream.
 */
package org.talend.transform.io.idocs;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.utils.ResultUtils;

/**
 * Creates the writer of SAP IDoc flat files; it writes to the writer, or else the output stream,
 * of a {@link StreamResult}.
 */
public class SapIDocsSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        return new SapIDocsConfiguration(elemIOConfig);
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        // The result must be a StreamResult; any other kind throws ClassCastException.
        StreamResult streamResult = (StreamResult) result;
        // The config must be the one getConfiguration returned; any other kind fails this cast.
        SapIDocsConfiguration idocsConfig = (SapIDocsConfiguration) config;
        // A set Writer wins over any output stream of the same result; only without one does
        // ResultUtils supply the stream.
        return streamResult.getWriter() != null
                ? new SapIDocsSaxWriter(schema, streamResult.getWriter(), idocsConfig, executionProperties)
                : new SapIDocsSaxWriter(schema, ResultUtils.getOutputStream(streamResult), idocsConfig, executionProperties);
    }
}
