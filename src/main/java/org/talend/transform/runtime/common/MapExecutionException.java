package org.talend.transform.runtime.common;

/**
 * A map execution whose status reached the exception threshold; the message is the status.
 */
public class MapExecutionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so an execution failure needs no catch at each call.
     */
    public MapExecutionException(String message) {
        super(message);
    }
}
