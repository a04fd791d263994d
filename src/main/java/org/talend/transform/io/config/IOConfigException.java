package org.talend.transform.io.config;

/**
 * An IO configuration that can't be read or used.
 */
public class IOConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IOConfigException(String message) {
        super(message);
    }

    /**
     * Used to wrap the reflection failures of RepConfigBase.get.
     */
    public IOConfigException(Throwable cause) {
        super(cause);
    }
}
