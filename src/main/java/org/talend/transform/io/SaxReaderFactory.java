package org.talend.transform.io;

import java.util.Map;

import org.apache.avro.Schema;

/**
 * Creates the reader of a representation.
 */
public interface SaxReaderFactory extends RepConfigurationFactory {

    /**
     * The config and schema come from the same element config, as in SingleSaxReader.createReader.
     */
    SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties);
}
