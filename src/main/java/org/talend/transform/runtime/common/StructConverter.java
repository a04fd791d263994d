package org.talend.transform.runtime.common;

/**
 * Executor converting structures, registered beside the map executor.
 */
public interface StructConverter extends CommonExecutor {
}
