package org.talend.transform.runtime.lib.xquery;

/**
 * An XQuery that does not compile.
 */
public class XQueryCompileException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Wraps the processor's compile error, e.g. Saxon's SaxonApiException.
     */
    public XQueryCompileException(Throwable cause) {
        super(cause);
    }
}
