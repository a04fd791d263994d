package org.talend.transform.runtime.common;

/**
 * Base interface for runtime executions
 */
public interface CommonExecutor {
    /**
     * Set logging level
     * @param loggingLevel
     *            logging level
     * @return itself
     */
    public CommonExecutor setLoggingLevel(LoggingLevel loggingLevel);

    /**
     * Set logging level
     * @param loggingLevel
     *            logging level name
     * @return itself
     */
    public CommonExecutor setLoggingLevel(String loggingLevel);

    /**
     * Set exception threshold
     * @param exceptionThreshold
     *            severity from which exceptions are raised
     * @return itself
     */
    public CommonExecutor setExceptionThreshold(SeverityLevel exceptionThreshold);

    /**
     * Perform any cleanups (release any resources for map/maps)
     */
    public void cleanUp();

    /**
     * Check if running in eclipse environment
     * @return <code>true</code> in Eclipse, <code>false</code> otherwise
     */
    public boolean isEclipseRuntime();
}
