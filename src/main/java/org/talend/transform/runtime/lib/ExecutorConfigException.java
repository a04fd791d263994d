package org.talend.transform.runtime.lib;

/**
 * A configuration file of a resource that can't be read.
 */
public class ExecutorConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so config readers and set up need not declare it.
     */
    public ExecutorConfigException(Throwable cause) {
        super(cause);
    }
}
