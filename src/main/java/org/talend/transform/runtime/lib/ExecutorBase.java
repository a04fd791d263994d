package org.talend.transform.runtime.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Result;

import org.talend.transform.io.SingleSaxWriter;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.runtime.common.CommonExecutor;
import org.talend.transform.runtime.common.LoggingLevel;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/**
 * Base of the executors of this runtime: keeps the configuration of each resource set up, by its
 * id, and hands the io objects on to the executions.
 *
 * @param <T> the executor type
 * @param <C> the configuration type
 */
public abstract class ExecutorBase<T extends CommonExecutor, C extends ExecutorConfigBase> implements CommonExecutor {

    /**
     * Configurations by resource id. The map is concurrent so set up, lookups and clean up can run
     * on different threads. A null id makes put throw.
     */
    private final Map<String, C> _configs = new ConcurrentHashMap<>();

    /**
     * One IO config cache provider per resource id. It is replaced together with the configuration
     * on every set up.
     */
    private final Map<String, IOConfigCacheProvider> _cacheProviders = new ConcurrentHashMap<>();

    /**
     * Volatile, so a threshold set on one thread is seen by executions on others. It is null until
     * set.
     */
    private volatile SeverityLevel _exceptionThreshold;

    public ExecutorBase() {
    }

    /**
     * Reads and keeps the configuration of a resource; setting a resource up again replaces it.
     */
    public void setUp(ResourceLocation resourceLocation) {
        // The configuration is built before anything is stored. If createExecutorConfig throws,
        // the earlier entries for this id stay as they were.
        C config = createExecutorConfig(getFactoryClassLoader(), resourceLocation);
        _configs.put(resourceLocation.getId(), config);
        // A new provider each time, so setting a resource up again drops everything cached for it.
        _cacheProviders.put(resourceLocation.getId(), new IOConfigCacheProvider(getFactoryClassLoader()));
    }

    protected abstract C createExecutorConfig(ClassLoader cl, ResourceLocation resourceLocation);

    /**
     * @return the configuration of the resource, null if it was never set up
     */
    public C getExecutorConfig(ResourceLocation resourceLocation) {
        // A null location gives null instead of throwing.
        return resourceLocation == null ? null : _configs.get(resourceLocation.getId());
    }

    public IOConfig getInConfig(ResourceLocation resourceLocation) {
        // The resource must have been set up; otherwise the null configuration makes this throw.
        return getExecutorConfig(resourceLocation).getInConfig();
    }

    public IOConfig getOutConfig(ResourceLocation resourceLocation) {
        return getExecutorConfig(resourceLocation).getOutConfig();
    }

    public IOConfigCacheProvider getIOConfigCacheProvider(ResourceLocation resourceLocation) {
        // Null when the resource was never set up. A null location throws here.
        return _cacheProviders.get(resourceLocation.getId());
    }

    /**
     * @return the class loader that holds the resources and the reader and writer factories
     */
    public ClassLoader getFactoryClassLoader() {
        return getClass().getClassLoader();
    }

    /**
     * @return the severity above which executions throw, null when they only log
     */
    public SeverityLevel getExceptionThreshold() {
        return _exceptionThreshold;
    }

    public String getVersion() {
        // The implementation version is read from the package's jar manifest. It is null when no
        // manifest gives one.
        String version = ExecutorBase.class.getPackage().getImplementationVersion();
        return version == null ? "development" : version; //$NON-NLS-1$
    }

    /**
     * Reports the reader's warnings and errors into the status of the command's current execution;
     * fatal errors stop the reading.
     */
    public SourceXMLReader addErrorHandler(SourceXMLReader reader, final MapExecutionCommand command) {
        reader.setErrorHandler(new ErrorHandler() {

            @Override
            public void warning(SAXParseException e) {
                // Warnings and errors are only recorded, so reading goes on after them.
                report(SeverityLevel.WARN, e);
            }

            @Override
            public void error(SAXParseException e) {
                report(SeverityLevel.ERROR, e);
            }

            @Override
            public void fatalError(SAXParseException e) throws SAXException {
                // Rethrowing stops the parse and hands the exception to whoever called parse.
                throw e;
            }

            private void report(SeverityLevel level, SAXParseException e) {
                // The status is looked up here: the command gets a new one when each execution starts
                StatusItem si = command.getExecutionStatus().addItem(level, 202);
                // SAX gives -1 for a line or column that is unknown.
                si.setLineNumber(e.getLineNumber());
                si.setColumnNumber(e.getColumnNumber());
                si.setSystemId(e.getSystemId());
                si.addDescription(200, e.getMessage());
            }
        });
        return reader;
    }

    /**
     * Hands the command's execution properties to the reader as its properties.
     */
    public void setReaderParams(MapExecutionCommand command, SourceXMLReader reader) throws SAXNotRecognizedException,
            SAXNotSupportedException {
        // Null properties leave the reader as it is.
        if (command.getExecutionProperties() != null) {
            for (Map.Entry<String, Object> property : command.getExecutionProperties().entrySet()) {
                // An unknown key makes setProperty throw. Properties set before it stay set.
                reader.setProperty(property.getKey(), property.getValue());
            }
        }
    }

    public ContentHandler getSingleSaxWriter(IOConfig outConfig, IOConfigCacheProvider cacheProvider, ClassLoader cl,
            Result result, Map<String, Object> executionProperties) {
        return new SingleSaxWriter(outConfig, executionProperties, cacheProvider, cl, result);
    }

    @Override
    public void cleanUp() {
        // Only the per-resource maps are cleared; the exception threshold is kept.
        _configs.clear();
        _cacheProviders.clear();
    }

    public abstract T self();

    /**
     * This runtime logs through SLF4J: its levels are those of the logging backend's configuration.
     */
    @Override
    public T setLoggingLevel(LoggingLevel loggingLevel) {
        // The level is ignored; the call only returns the executor for chaining.
        return self();
    }

    @Override
    public T setLoggingLevel(String loggingLevel) {
        // The string is converted and then ignored in the same way.
        return setLoggingLevel(LoggingLevel.toLoggingLevel(loggingLevel));
    }

    @Override
    public T setExceptionThreshold(SeverityLevel exceptionThreshold) {
        // Null is accepted and turns throwing off, so problems are only logged.
        _exceptionThreshold = exceptionThreshold;
        return self();
    }

    @Override
    public boolean isEclipseRuntime() {
        return false;
    }
}
