package org.talend.transform.runtime.common;

import java.util.Map;

/**
 * Configured execution of a resource
 *
 * @param <C> the command type, returned by the setters
 * @param <S> the execution status type
 */
public interface ResourceExecutionCommand<C, S> {

    /**
     * @return the status of the last execution, null before the first
     */
    S getExecutionStatus();

    /**
     * Setters return C, the implementing command, so calls chain without casts.
     */
    C setExecutionStatus(S executionStatus);

    /**
     * Returns this command as C; every setter ends with it.
     */
    C self();

    Map<String, Object> getExecutionProperties();

    /**
     * @param executionProperties values of the context variables and other properties of the run
     * @return itself
     */
    C setExecutionProperties(Map<String, Object> executionProperties);

    /**
     * @return true when the readers are to ignore the lines their configuration skips
     */
    boolean ignoreSkipLines();
}
