package org.talend.transform.io.utils;

import java.util.Map;

import org.talend.transform.runtime.common.PropertiesInterpolator;

/**
 * Resolves the context variables of a value from the execution properties.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * @return the value with each ${name} replaced by the execution property of that name
     */
    public static String interpolate(String value, Map<String, Object> executionProperties) {
        return PropertiesInterpolator.replace(executionProperties, value);
    }
}
