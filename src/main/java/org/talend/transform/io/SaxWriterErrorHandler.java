package org.talend.transform.io;

/**
 * Receives the warnings and errors a writer signals.
 */
public interface SaxWriterErrorHandler {

    /**
     * Reporting does not throw by itself: StatusSaxWriterErrorHandler only records or logs.
     */
    void warning(SaxWriterError error);

    void error(SaxWriterError error);
}
