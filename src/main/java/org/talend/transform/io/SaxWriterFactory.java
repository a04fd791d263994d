package org.talend.transform.io;

import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;

/**
 * Creates the writer of a representation on a result. The writer's document is started by its
 * caller.
 */
public interface SaxWriterFactory extends RepConfigurationFactory {

    /**
     * The result receives the output, e.g. an ObjectResult for the Java-map writer.
     */
    SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties, Result result);
}
