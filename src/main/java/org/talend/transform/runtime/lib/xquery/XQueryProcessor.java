package org.talend.transform.runtime.lib.xquery;

import javax.xml.transform.ErrorListener;

import org.talend.transform.io.SourceXMLReader;
import org.xml.sax.ContentHandler;

/**
 * Compiles one XQuery and runs it on the documents a reader parses.
 */
public interface XQueryProcessor extends XQueryObjectConverter {

    /**
     * Compiles with the processor's own error handling, like the two-argument form with a null
     * listener. A query must be compiled before run.
     */
    void compile(String xquery) throws XQueryCompileException;

    /**
     * Compiles the query, reporting its errors and warnings to the listener (the processor's own
     * handling when null).
     */
    void compile(String xquery, ErrorListener listener) throws XQueryCompileException;

    /**
     * Parses the reader's input and writes the query result of each document to the handler.
     */
    void run(SourceXMLReader reader, ContentHandler contentHandler) throws XQueryRunException;
}
