package org.talend.transform.runtime.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapExecutorFactory extends CommonExecutorFactory<MapExecutor> {

    private static MapExecutorFactory _service;

    /**
     * The list is static and handed to the factory instance in its constructor. Executors
     * registered before or after the first get() call are therefore both visible to it.
     */
    private static final List<MapExecutor> _osgiRegistered = Collections.synchronizedList(new ArrayList<MapExecutor>());

    private MapExecutorFactory() {
        super(MapExecutor.class, _osgiRegistered);
    }

    /**
     * Retrieve an executor of desired type: eclipse or non-Eclipse
     * @param requiresEclipseRuntime
     *            if <code>true</code> eclipse-enabled executor is required, otherwise not-eclipse enabled
     * @return executor
     */
    public static synchronized MapExecutor get(boolean requiresEclipseRuntime) {
        // The singleton is created lazily. The method is synchronized so that concurrent first
        // calls create only one factory.
        if (_service == null) {
            _service = new MapExecutorFactory();
        }
        return _service.getExecutor(requiresEclipseRuntime);
    }

    public static synchronized MapExecutor get() {
        return get(false);
    }

    /**
     * Register an executor implementation
     * @param executor the implementation providing map execution
     */
    public static void register(MapExecutor executor) {
        // The list itself is synchronized, so registration needs no class lock. Duplicates are
        // allowed, and unRegister removes only the first equal entry.
        _osgiRegistered.add(executor);
    }

    /**
     * Remove registered executor
     * @param executor the executor to unregister
     */
    public static void unRegister(MapExecutor executor) {
        _osgiRegistered.remove(executor);
    }
}
