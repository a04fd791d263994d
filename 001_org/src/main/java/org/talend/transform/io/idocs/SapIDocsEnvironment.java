package org.talend.transform.io.idocs;

import java.util.Map;

/**
 * The execution properties of the run in which IDoc segments are read or written.
 */
public class SapIDocsEnvironment {

    private final Map<String, Object> _properties;

    public SapIDocsEnvironment(Map<String, Object> properties) {
        _properties = properties;
    }
}
