/*
 * An unchecked exception, so parsing and evaluation code can throw it without declaring it; it
 * carries a message, a cause, or both.
 */
package org.talend.transform.expression.language.interpreter;

/**
 * Raised when an expression cannot be parsed or evaluated.
 */
public class AvroExprException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AvroExprException(String message) {
        super(message);
    }

    public AvroExprException(Throwable cause) {
        super(cause);
    }

    public AvroExprException(String message, Throwable cause) {
        super(message, cause);
    }
}
