package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.MapExecutionRuntimeContext;

/**
 * The runtime context of the lib executor, which also holds the executor's databases.
 */
public interface MapExecutionRuntimeLibContext extends MapExecutionRuntimeContext {

    /**
     * Null when the context was built without a database.
     */
    MapExecutionDatabase getMapExecutionDatabase();
}
