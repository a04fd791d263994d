package org.talend.transform.io.idocs;

import java.util.Map;

/**
 * The run in which IDoc segments are read or written. No segment uses its execution properties,
 * so none are kept.
 */
public class SapIDocsEnvironment {

    /**
     * The properties are taken and ignored; null has no effect here.
     */
    public SapIDocsEnvironment(Map<String, Object> properties) {
    }
}
