package org.talend.transform.io.hashmap;

import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Creates the writer of Java maps (element configs with a {@code MapRepConfig}). It writes into an
 * {@link ObjectResult}; on any other result the maps are dropped.
 */
public class HashMapSaxWriterFactory implements SaxWriterFactory {

    /**
     * @return null: the representation has no settings
     */
    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        return null;
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        // Each call returns a new writer, given the schema. Any result other than an ObjectResult,
        // null included, reaches the writer as null. The configuration and execution properties
        // are not read.
        return new HashMapSaxWriter(schema, result instanceof ObjectResult ? (ObjectResult) result : null);
    }
}
