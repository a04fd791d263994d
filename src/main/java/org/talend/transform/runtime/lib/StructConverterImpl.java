package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.LoggingLevel;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StructConverter;

/**
 * The structure converter of this runtime, registered by the {@link Activator}.
 */
public class StructConverterImpl implements StructConverter {

    /**
     * This runtime logs through SLF4J: its levels are those of the logging backend's configuration.
     */
    @Override
    public StructConverter setLoggingLevel(LoggingLevel loggingLevel) {
        // Nothing is stored, so the level passed has no effect.
        return this;
    }

    @Override
    public StructConverter setLoggingLevel(String loggingLevel) {
        return setLoggingLevel(LoggingLevel.toLoggingLevel(loggingLevel));
    }

    /**
     * No conversion is run here, so none reports a status to compare with the threshold.
     */
    @Override
    public StructConverter setExceptionThreshold(SeverityLevel exceptionThreshold) {
        // The threshold is not kept.
        return this;
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public boolean isEclipseRuntime() {
        // This runtime always answers false.
        return false;
    }
}
