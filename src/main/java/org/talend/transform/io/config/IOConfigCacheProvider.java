package org.talend.transform.io.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;

/**
 * Parses the schema and builds the representation configuration of each element config once, and
 * keeps them by element path (e.g. {@code in$/root/row}, {@code out$/root}) for the runs of a
 * map. One provider serves the input and the output configs of one map; it may be used by several
 * threads.
 */
public class IOConfigCacheProvider {

    private final ClassLoader _factoryCl;

    /**
     * Keyed by element path only, so two element configs given under one path share the first
     * one's entry.
     */
    private final Map<String, Schema> _schemas = new ConcurrentHashMap<>();

    private final Map<String, RepConfiguration> _configurations = new ConcurrentHashMap<>();

    /**
     * @param factoryCl the class loader the factories named by the element configs are loaded from
     */
    public IOConfigCacheProvider(ClassLoader factoryCl) {
        _factoryCl = factoryCl;
    }

    public Schema getSchema(String elemPath, ElementIOConfig elemIOConfig) {
        // When parsing throws, computeIfAbsent stores nothing, so the next call parses again.
        return _schemas.computeIfAbsent(elemPath,
                k -> new Schema.Parser().parse(elemIOConfig.getSchemaAsString()));
    }

    /**
     * @return the factory's configuration for the element; null when the representation needs none
     *         (that one is asked again each time)
     */
    public RepConfiguration getConfiguration(String elemPath, ElementIOConfig elemIOConfig) {
        // The schema comes from the other map inside this mapping function. The function must not
        // touch _configurations itself.
        return _configurations.computeIfAbsent(elemPath,
                k -> IOConfigUtils.getRepConfigurationFactory(elemIOConfig, _factoryCl)
                        .getConfiguration(elemIOConfig, getSchema(elemPath, elemIOConfig)));
    }
}
