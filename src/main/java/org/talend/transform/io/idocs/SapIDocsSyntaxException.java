package org.talend.transform.io.idocs;

/**
 * An IDoc file that does not follow the IDoc type it is read with.
 */
public class SapIDocsSyntaxException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SapIDocsSyntaxException(String message) {
        // Unchecked, so it passes through callers that declare no checked exceptions.
        super(message);
    }
}
