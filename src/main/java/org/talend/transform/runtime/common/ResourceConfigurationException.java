/*
 * Unchecked exception for a resource that can't be set up; each constructor passes its message,
 * its cause or both straight to RuntimeException, and MapConfigurationException extends it for
 * maps.
 */
package org.talend.transform.runtime.common;

/**
 * A resource that can't be set up.
 */
public class ResourceConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ResourceConfigurationException(String message) {
        super(message);
    }

    public ResourceConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceConfigurationException(Throwable cause) {
        super(cause);
    }
}
