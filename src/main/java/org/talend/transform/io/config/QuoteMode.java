package org.talend.transform.io.config;

/**
 * Each constant decides which fields a character writer wraps in quotes.
 */
public enum QuoteMode {
    /** Quotes all fields */
    ALL,
    /**
     * Quotes only fields with special content such as a field delimiter string, a line separator, a quote character, or any
     * character in the quote policy.
     */
    MINIMAL,
    /** Quotes only fields that contain non-numeric text */
    NON_NUMERIC,
    /** Never quotes fields. If any special characters have to be escaped, use an escape character */
    NEVER,
}
