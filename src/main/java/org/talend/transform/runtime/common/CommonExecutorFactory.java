package org.talend.transform.runtime.common;

import java.util.List;
import java.util.ServiceLoader;

/**
 * Chooses an executor by its runtime: among the registered executors first (an OSGi activator
 * registers them), else among those that {@link ServiceLoader} finds in META-INF/services.
 *
 * @param <T> the executor type
 */
public abstract class CommonExecutorFactory<T extends CommonExecutor> {

    /**
     * Every read here holds this list's lock, so code that registers executors must hold it while
     * changing the list.
     */
    private final List<T> _registered;

    private final ServiceLoader<T> _serviceLoader;

    protected CommonExecutorFactory(Class<T> executorClass, List<T> registered) {
        _registered = registered;
        // The service loader uses the context class loader of the thread that builds the factory.
        _serviceLoader = ServiceLoader.load(executorClass);
    }

    /**
     * @param requiresEclipseRuntime true for an executor that runs in the Eclipse runtime
     * @return the first registered executor of that runtime, else the first found by the service
     *         loader, else null
     */
    public T getExecutor(boolean requiresEclipseRuntime) {
        synchronized (_registered) {
            for (T executor : _registered) {
                if (executor.isEclipseRuntime() == requiresEclipseRuntime) {
                    return executor;
                }
            }
        }
        // ServiceLoader is not safe for concurrent use and caches what it creates, so iteration is
        // locked and each executor it finds is reused.
        synchronized (_serviceLoader) {
            for (T executor : _serviceLoader) {
                if (executor.isEclipseRuntime() == requiresEclipseRuntime) {
                    return executor;
                }
            }
        }
        return null;
    }
}
