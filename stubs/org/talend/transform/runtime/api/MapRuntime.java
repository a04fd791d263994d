package org.talend.transform.runtime.api;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.talend.transform.runtime.common.CommonConstants;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapLocation;

/**
 * Stand-in for a map loaded by the authoring tool's map engine (see {@link RuntimeEngine}): it
 * runs the map folder with this project's executor, which sets the map up on its first use.
 */
public class MapRuntime {

    private final org.talend.transform.runtime.lib.MapExecutorImpl _executor;

    private final MapLocation _mapLocation;

    private boolean _ignoreSkipLines;

    MapRuntime(org.talend.transform.runtime.lib.MapExecutorImpl executor, MapLocation mapLocation) {
        _executor = executor;
        _mapLocation = mapLocation;
    }

    /**
     * @return the context's status, which holds the run's items
     */
    public ExecutionStatus run(MapExecutionContext ec) {
        getCommand(ec).execute();
        return ec.getExecutionStatus();
    }

    /**
     * @return the output, written while it is read; the context's status follows the run
     */
    public InputStream getResultAsInputStream(MapExecutionContext ec) {
        return getCommand(ec).executeToStream();
    }

    /**
     * The readers of the next runs are told to ignore the lines their configuration skips.
     */
    public void ignoreSkipLinesInput() {
        _ignoreSkipLines = true;
    }

    public boolean requiresJavaOutput() {
        setUp();
        return _executor.createMapExecutionCommand(_mapLocation).requiresJavaOutput();
    }

    private void setUp() {
        synchronized (_executor) {
            if (_executor.getExecutorConfig(_mapLocation) == null) {
                _executor.setUp(_mapLocation);
            }
        }
    }

    /**
     * @return a command of the executor with the context's inputs and outputs; the status the
     *         executor gives each of its runs becomes the context's
     */
    private MapExecutionCommand getCommand(final MapExecutionContext ec) {
        setUp();
        MapExecutionCommand command = new org.talend.transform.runtime.lib.MapExecutionCommandImpl(_executor, _mapLocation) {

            @Override
            public MapExecutionCommand setExecutionStatus(MapExecutionStatus executionStatus) {
                ec.getExecutionStatus().setStatus(executionStatus);
                return super.setExecutionStatus(executionStatus);
            }
        };
        Map<String, Object> properties = ec.getExecutionProperties();
        if (_ignoreSkipLines) {
            properties = properties == null ? new HashMap<String, Object>() : new HashMap<>(properties);
            properties.put(CommonConstants.IGNORE_SKIP_LINES_PROPERTY, Boolean.TRUE);
        }
        command.setExecutionProperties(properties);
        command.setSource(ec.getSource());
        command.setSources(ec.getSources());
        command.setResult(ec.getResult());
        command.setResults(ec.getResults());
        return command;
    }
}
