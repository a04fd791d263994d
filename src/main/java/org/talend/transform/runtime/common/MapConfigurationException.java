/*
 * Signals that a map can't be set up; being a ResourceConfigurationException, it is unchecked, and
 * callers that catch that type also catch this one.
 */
package org.talend.transform.runtime.common;

/**
 * A map that can't be set up.
 */
public class MapConfigurationException extends ResourceConfigurationException {

    private static final long serialVersionUID = 1L;

    public MapConfigurationException(String message) {
        super(message);
    }

    public MapConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public MapConfigurationException(Throwable cause) {
        super(cause);
    }
}
