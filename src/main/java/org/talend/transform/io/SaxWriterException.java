package org.talend.transform.io;

/**
 * A failure of a writer, thrown from its SAX event handlers; the message tells where the writer
 * stood.
 */
public class SaxWriterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SaxWriterException(String message, SaxWriterContextStatus writer) {
        // The status is read at construction, so the message shows where the writer stood when the
        // failure was raised.
        super(Messages.getMessage("SaxWriterException.Message", message, writer.reportStatus()));
    }

    public SaxWriterException(String message, SaxWriterContextStatus writer, Throwable cause) {
        super(Messages.getMessage("SaxWriterException.Message", message, writer.reportStatus()), cause);
    }

    public SaxWriterException(SaxWriterContextStatus writer, Throwable cause) {
        // A null cause throws NullPointerException here. String.valueOf turns a null cause message
        // into "null" rather than passing null on.
        this(String.valueOf(cause.getMessage()), writer, cause);
    }
}
