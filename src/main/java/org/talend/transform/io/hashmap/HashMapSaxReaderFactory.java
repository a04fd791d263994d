package org.talend.transform.io.hashmap;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Creates the reader of Java maps (element configs with a {@code MapRepConfig}). The source is an
 * {@code ObjectSource} holding a map or a collection of maps.
 */
public class HashMapSaxReaderFactory implements SaxReaderFactory {

    /**
     * @return null: the representation has no settings
     */
    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        return null;
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        // Each call returns a new reader. The configuration, schema and execution properties are
        // not read, so a null configuration is accepted.
        return new HashMapSaxReader();
    }
}
