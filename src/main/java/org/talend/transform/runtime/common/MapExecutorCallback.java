package org.talend.transform.runtime.common;

/**
 * Receives the result object of a map execution.
 */
public interface MapExecutorCallback {

    /**
     * @param result the object the map produced, e.g. the list of Java maps it wrote
     */
    void setResult(Object result);
}
