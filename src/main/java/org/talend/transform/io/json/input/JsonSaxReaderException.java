package org.talend.transform.io.json.input;

import org.xml.sax.SAXException;

/**
 * Carries a SAX exception, or an expression failure, through the walk of the JSON values, whose
 * methods throw no checked exception.
 */
public class JsonSaxReaderException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The message becomes the cause's text, and getCause returns the original SAXException.
     */
    public JsonSaxReaderException(SAXException cause) {
        super(cause);
    }

    public JsonSaxReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
