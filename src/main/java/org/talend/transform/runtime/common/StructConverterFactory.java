package org.talend.transform.runtime.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StructConverterFactory extends CommonExecutorFactory<StructConverter> {

    private static StructConverterFactory _service;

    /**
     * The list is static and shared with the factory instance, so converters registered at any
     * time are visible to it.
     */
    private static final List<StructConverter> _osgiRegistered = Collections.synchronizedList(new ArrayList<StructConverter>());

    private StructConverterFactory() {
        super(StructConverter.class, _osgiRegistered);
    }

    /**
     * Retrieve an executor of desired type: eclipse or non-Eclipse
     * @param requiresEclipseRuntime
     *            if <code>true</code> eclipse-enabled executor is required, otherwise not-eclipse enabled
     * @return executor
     */
    public static synchronized StructConverter get(boolean requiresEclipseRuntime) {
        // The singleton is created lazily. The method is synchronized so concurrent first calls
        // create only one factory.
        if (_service == null) {
            _service = new StructConverterFactory();
        }
        return _service.getExecutor(requiresEclipseRuntime);
    }

    /**
     * Register a converter implementation
     * @param executor the implementation providing structure conversion
     */
    public static void register(StructConverter executor) {
        // The list is synchronized, so no class lock is needed. Duplicates are allowed, and
        // unRegister removes only the first equal entry.
        _osgiRegistered.add(executor);
    }

    /**
     * Remove registered executor
     * @param executor the executor to unregister
     */
    public static void unRegister(StructConverter executor) {
        _osgiRegistered.remove(executor);
    }
}
