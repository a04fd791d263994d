package org.talend.transform.io.config;

import java.util.Map.Entry;

import org.talend.transform.io.Messages;

/**
 * Checks that an IO config can be used: it has element configs, each naming its factory and
 * giving its schema.
 */
public class IOConfigChecker {

    private IOConfigChecker() {
    }

    public static void check(IOConfig ioConfig) {
        // getElementIOConfigs builds a new map on each call, so the field is read twice here.
        if (ioConfig.getElementIOConfigs().isEmpty()) {
            throw new IOConfigException(Messages.getMessage("IOConfigChecker.NoElementIOConfig"));
        }
        // The check stops at the first failing element found, and its key goes into the message.
        for (Entry<String, ElementIOConfig> entry : ioConfig.getElementIOConfigs().entrySet()) {
            if (entry.getValue().getFactoryClass() == null) {
                throw new IOConfigException(Messages.getMessage("IOConfigChecker.NoFactoryClass", entry.getKey()));
            }
            if (entry.getValue().getSchemaAsString() == null) {
                throw new IOConfigException(Messages.getMessage("IOConfigChecker.NoSchema", entry.getKey()));
            }
        }
    }
}
