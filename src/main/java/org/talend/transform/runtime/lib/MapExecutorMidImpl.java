/*
 * Keeps fluent per-thread state for maps addressed by an instance id. setUp records the location
 * for an id. Each setter creates, on first use, the command for that id on the calling thread,
 * keyed by the id plus the thread id. execute and executeToStream run that same command, so the
 * setters and the run must happen on one thread. The subclass supplies command creation and self.
 */
package org.talend.transform.runtime.lib;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.talend.transform.io.ObjectResult;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorCallback;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.MapLocations;

public abstract class MapExecutorMidImpl extends ExecutorBase<MapExecutor, MapExecutorConfig> implements MapExecutor {

    /**
     * Keyed by instance id, underscore and thread id, so two threads using one id get separate
     * commands; entries stay until freeExecutionResources or cleanUp removes them.
     */
    private Map<String, MapExecutionCommand> _executionCommands;
    private MapLocations _mapLocations;
	    
    public MapExecutorMidImpl() {
    	super();
        _executionCommands = new ConcurrentHashMap<>();
        _mapLocations = new MapLocations();
    }

	@Override
	public MapExecutor setUp(String mapInstanceId,
			MapLocation mapLocation) throws MapConfigurationException {
    	super.setUp(mapLocation);
        _mapLocations.put(mapInstanceId, mapLocation);    	
    	// Only the calling thread's existing command is repointed; commands of other threads for
    	// the same id keep their old location.
    	MapExecutionCommand command = _executionCommands.get(getMapThreadId(mapInstanceId));
    	if(command != null) {
    		command.setMapLocation(mapLocation);
    	}
    	return self();
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		_mapLocations.clear();
		_executionCommands.clear();
	}

	@Override
	public MapExecutionStatus execute(String mapInstanceId) throws MapConfigurationException, MapExecutionException {
		return getExecutionCommand(mapInstanceId).execute();
	}

	@Override
	public InputStream executeToStream(String mapInstanceId) throws MapConfigurationException {
		return getExecutionCommand(mapInstanceId).executeToStream();
	}

	@Override
	public void freeExecutionResources(String mapInstanceId) {
		_executionCommands.remove(getMapThreadId(mapInstanceId));
	}

	@Override
	public MapExecutor setObjectResult(String mapInstanceId, MapExecutorCallback callback) {
		// Installs an empty ObjectResult first, so that execute can cast the result and pass its
		// object to the callback.
		setObjectResult(mapInstanceId, new ObjectResult());
		getExecutionCommand(mapInstanceId).setResultCallback(callback);
		return self();
	}

	@Override
	public MapExecutor setObjectResult(String mapInstanceId, Object objectResult) {
		getExecutionCommand(mapInstanceId).setObjectResult(objectResult);
		return self();
	}

	@Override
	public MapExecutor setObjectSource(String mapInstanceId, Object objectSource) {
		getExecutionCommand(mapInstanceId).setObjectSource(objectSource);
		return self();
	}

	@Override
	public MapExecutor setSources(String mapInstanceId, Map<String, Source> sources) {
		getExecutionCommand(mapInstanceId).setSources(sources);
		return self();
	}

	@Override
	public MapExecutor setResult(String mapInstanceId, Result result) {
		getExecutionCommand(mapInstanceId).setResult(result);
		return self();
	}	
	
	@Override
	public MapExecutor setResults(String mapInstanceId, Map<String, Result> results) {
		getExecutionCommand(mapInstanceId).setResults(results);
		return self();
	}

	@Override
	public MapExecutor setExecutionProperties(String mapInstanceId, Map<String, Object> props) {
		getExecutionCommand(mapInstanceId).setExecutionProperties(props);
		return self();
	}

	@Override
	public MapExecutor setSource(String mapInstanceId, Source source) {
		getExecutionCommand(mapInstanceId).setSource(source);
		return self();
	}

	@Override
	public MapExecutionStatus getLastExecutionStatus(String mapInstanceId) {
		MapExecutionCommand command = _executionCommands.get(getMapThreadId(mapInstanceId));
		if(command == null) return null;
		return command.getExecutionStatus();
	}

	/**
	 * Creates the command on first use with the location setUp recorded for this instance id, then
	 * reuses it on later calls from the same thread.
	 */
	private MapExecutionCommand getExecutionCommand(String mapInstanceId) {
		final String mapThreadId = getMapThreadId(mapInstanceId);
		MapExecutionCommand command = _executionCommands.get(mapThreadId);
		if(command != null) return command;
		command = createMapExecutionCommand(getMapLocation(mapInstanceId));
		_executionCommands.put(mapThreadId, command);
		return command;
	}

	private MapLocation getMapLocation(String mapInstanceId) {
		return _mapLocations.get(mapInstanceId);
	}
	
	/**
	 * Example: id "m1" on thread 42 gives "m1_42".
	 */
	private String getMapThreadId(String mapInstanceId) {
		return mapInstanceId + "_" + Long.toString(Thread.currentThread().getId());
	}

	@Override
	public abstract MapExecutor self();
    
}
