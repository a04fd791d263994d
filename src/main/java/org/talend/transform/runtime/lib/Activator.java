package org.talend.transform.runtime.lib;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.StructConverterFactory;

/**
 * The activator of the Map Executor Impl OSGI library.
 * 
 */
public class Activator implements BundleActivator {

    /**
     * The fields keep the exact instances registered in start so that stop can unregister those
     * same objects.
     */
    private MapExecutorImpl _mapExecutor;
    private StructConverterImpl _structConverter;

    @Override
    public void start(BundleContext context) throws Exception {
        // Register the implementation of the map executor
        _mapExecutor = new MapExecutorImpl();
        MapExecutorFactory.register(_mapExecutor);

        // Register the implementation of struct converter
        _structConverter = new StructConverterImpl();
        StructConverterFactory.register(_structConverter);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Null when start never ran or failed before this point; unregistering is then skipped.
        if (_mapExecutor != null) {
            MapExecutorFactory.unRegister(_mapExecutor);
        }

        if (_structConverter != null) {
            StructConverterFactory.unRegister(_structConverter);
        }
    }

}
