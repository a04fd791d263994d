package org.talend.transform.io;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Builds the configuration of a representation from an element config and its schema. Every
 * reader and writer factory is one.
 */
public interface RepConfigurationFactory {

    /**
     * Reader and writer factories both inherit this, so one object builds the settings for its
     * direction.
     */
    RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema);
}
