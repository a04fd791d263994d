package org.talend.transform.runtime.common;

import java.util.Map;

/**
 * Base implementation holding the execution properties of a resource execution
 */
public abstract class ResourceExecutionCommandBase<C, S> implements ResourceExecutionCommand<C, S> {

    /**
     * Null until set. The map is stored as given, not copied, so later changes to it are seen.
     */
    private Map<String, Object> _executionProperties;

    public ResourceExecutionCommandBase() {
    }

    @Override
    public Map<String, Object> getExecutionProperties() {
        return _executionProperties;
    }

    @Override
    public C setExecutionProperties(Map<String, Object> executionProperties) {
        _executionProperties = executionProperties;
        return self();
    }

    /**
     * @return true when the execution property {@link CommonConstants#IGNORE_SKIP_LINES_PROPERTY} is
     *         true, as a Boolean or as text
     */
    @Override
    public boolean ignoreSkipLines() {
        // A missing property becomes "null" through String.valueOf, which parses as false.
        // Boolean.TRUE and "TRUE" both give true.
        return _executionProperties != null
                && Boolean.parseBoolean(String.valueOf(_executionProperties.get(CommonConstants.IGNORE_SKIP_LINES_PROPERTY)));
    }
}
