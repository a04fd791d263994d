package org.talend.transform.runtime.lib.xquery;

/**
 * A failure while running an XQuery; the cause, when there is one, is the failure itself.
 */
public class XQueryRunException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * For failures found by this code itself, with no underlying exception.
     */
    public XQueryRunException(String message) {
        super(message);
    }

    public XQueryRunException(Throwable cause) {
        super(cause);
    }
}
