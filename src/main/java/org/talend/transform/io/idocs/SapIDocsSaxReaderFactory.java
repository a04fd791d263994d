package org.talend.transform.io.idocs;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Creates the reader of SAP IDoc flat files; the schema's root record is the IDoc type.
 */
public class SapIDocsSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // The configuration is built from the element IO config alone. The schema is not used
        // here.
        return new SapIDocsConfiguration(elemIOConfig);
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        // The cast requires a config made by getConfiguration of this factory. Any other kind
        // throws ClassCastException.
        return new SapIDocsSaxReader(schema, (SapIDocsConfiguration) config, executionProperties);
    }
}
