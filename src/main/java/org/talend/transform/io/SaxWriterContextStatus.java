package org.talend.transform.io;

/**
 * Describes where a writer stands, for error messages.
 */
public interface SaxWriterContextStatus {

    /**
     * Every SaxWriterException constructor calls this, so a failure here would hide the original
     * error.
     */
    String reportStatus();
}
