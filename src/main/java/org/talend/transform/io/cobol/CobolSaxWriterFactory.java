package org.talend.transform.io.cobol;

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
 * Creates the COBOL writer of an element config with a {@code CobolRepConfig}. It writes to the
 * output stream of a {@link StreamResult}, else to the file its system id names.
 */
public class CobolSaxWriterFactory implements SaxWriterFactory {

    /**
     * @return the configuration the reader factory builds from the same settings
     */
    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // Same settings as for reading, including a parse tree cache built anew from the schema.
        return new CobolSaxReaderFactory().getConfiguration(elemIOConfig, schema);
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        // A Result that isn't a StreamResult, or a config not built by getConfiguration, fails its
        // cast with a ClassCastException.
        return new CobolSaxWriter(schema, ResultUtils.getOutputStream((StreamResult) result), (CobolConfiguration) config);
    }
}
