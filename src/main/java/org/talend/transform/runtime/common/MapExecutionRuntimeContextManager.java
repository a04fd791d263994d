package org.talend.transform.runtime.common;

/**
 * Holds the runtime context of the map executing on the current thread, for the functions a map
 * calls.
 */
public final class MapExecutionRuntimeContextManager {

    /**
     * One context per thread, so executions on different threads never see each other's context. A
     * pooled thread keeps its old context until remove is called.
     */
    private static final ThreadLocal<MapExecutionRuntimeContext> CONTEXT = new ThreadLocal<>();

    private MapExecutionRuntimeContextManager() {
    }

    public static void set(MapExecutionRuntimeContext context) {
        CONTEXT.set(context);
    }

    /**
     * @return the context of the current thread, null when no map executes on it
     */
    public static MapExecutionRuntimeContext get() {
        return CONTEXT.get();
    }

    /**
     * Call this when the execution ends, so a reused thread does not carry the context into the
     * next task.
     */
    public static void remove() {
        CONTEXT.remove();
    }
}
