package org.talend.transform.io;

import org.xml.sax.helpers.DefaultHandler;

/**
 * A writer that discards every event, for an output that has no result.
 */
public class DummyWriter extends DefaultHandler implements SaxWriter {

    /**
     * Only stored and returned. No event reaches it, since DefaultHandler ignores them all.
     */
    private SaxWriterErrorHandler _errorHandler;

    @Override
    public void setErrorHandler(SaxWriterErrorHandler handler) {
        _errorHandler = handler;
    }

    @Override
    public SaxWriterErrorHandler getErrorHandler() {
        return _errorHandler;
    }
}
