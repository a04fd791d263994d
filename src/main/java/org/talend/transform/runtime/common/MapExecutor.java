package org.talend.transform.runtime.common;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Runs maps by instance id. Each instance is set up with a map location, then configured and run;
 * the configuration of an instance is kept per thread.
 */
public interface MapExecutor extends CommonExecutor {

    /**
     * Set up a map instance
     * @param mapInstanceId id of the instance
     * @param mapLocation location of the map
     * @return itself
     * @throws MapConfigurationException when the map can't be set up
     */
    MapExecutor setUp(String mapInstanceId, MapLocation mapLocation) throws MapConfigurationException;

    /**
     * Execute a map instance
     * @return execution status
     */
    MapExecutionStatus execute(String mapInstanceId) throws MapConfigurationException, MapExecutionException;

    /**
     * Execute a map instance to a stream
     * @return input stream of the map's output, written while it is read
     */
    InputStream executeToStream(String mapInstanceId) throws MapConfigurationException;

    void freeExecutionResources(String mapInstanceId);

    MapExecutor setObjectResult(String mapInstanceId, MapExecutorCallback callback);

    MapExecutor setObjectResult(String mapInstanceId, Object objectResult);

    MapExecutor setObjectSource(String mapInstanceId, Object objectSource);

    /**
     * Setters return the executor, so calls chain, e.g. setSource(id, s).setResult(id, r). The
     * configuration is kept for the calling thread only.
     */
    MapExecutor setSource(String mapInstanceId, Source source);

    MapExecutor setSources(String mapInstanceId, Map<String, Source> sources);

    MapExecutor setResult(String mapInstanceId, Result result);

    MapExecutor setResults(String mapInstanceId, Map<String, Result> results);

    MapExecutor setExecutionProperties(String mapInstanceId, Map<String, Object> props);

    /**
     * @return the status of the instance's last execution on this thread, null if none
     */
    MapExecutionStatus getLastExecutionStatus(String mapInstanceId);

    /**
     * Takes a location, not an instance id.
     */
    MapExecutionCommand createMapExecutionCommand(MapLocation mapLocation);

    /**
     * @return a new executor of the same kind
     */
    MapExecutor createNew();

    /**
     * Returns this executor, the value the setters return for chaining.
     */
    MapExecutor self();
}
