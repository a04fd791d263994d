/*
 * Abstract holder for the configuration of one map execution: the map location, a single source or
 * keyed sources, a single result or keyed results, a result callback and the latest execution
 * status. Each setter stores its argument without validation and, except setMapLocation, returns
 * self() so calls can be chained, while concrete subclasses supply self() and the execution
 * itself.
 */
package org.talend.transform.runtime.common;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Base implementation holding the configuration of a map execution
 */
public abstract class MapExecutionCommandBase
    extends ResourceExecutionCommandBase<MapExecutionCommand, MapExecutionStatus> implements MapExecutionCommand 
{
    /**
     * Every field starts as null except the location given to the constructor, which matches the
     * interface rule that getters return null when nothing was set.
     */
    private MapLocation _mapLocation;
    private Source _source;
    private Map<String, Source> _sources;
    private Result _result;
    private Map<String, Result> _results;
    private MapExecutorCallback _resultCallback;
    private MapExecutionStatus _executionStatus;

    /**
     * Constructor
     * @param mapLocation the location of the map
     */
    public MapExecutionCommandBase(MapLocation mapLocation) {
        super();
        // A null location is accepted here and can be replaced later through setMapLocation.
        _mapLocation = mapLocation;
    }


	@Override
	public MapLocation getMapLocation() {
		return _mapLocation;
	}


	/**
	 * Unlike the other setters this one returns void, so it cannot sit in the middle of a chained
	 * call.
	 */
	@Override
	public void setMapLocation(MapLocation mapLocation) {
		_mapLocation = mapLocation;
	}


	@Override
    public Source getSource() {
        return _source;
    }

    @Override
    public Map<String, Source> getSources() {
        return _sources;
    }

    @Override
    public Result getResult() {
        return _result;
    }

    @Override
    public Map<String, Result> getResults() {
        return _results;
    }

    @Override
    public MapExecutionCommand setSource(Source source) {
        _source = source;
        return self();
    }

    @Override
    public MapExecutionCommand setResult(Result result) {
        _result = result;
        return self();
    }

    /**
     * Single and keyed sources are held apart, as are single and keyed results: setting one leaves
     * the other untouched, so both may be set at once and choosing between them is left to the
     * subclass.
     */
    @Override
	public MapExecutionCommand setSources(Map<String, Source> sources) {
		this._sources = sources;
		return self();
	}

	

	@Override
	public MapExecutionCommand setResults(Map<String, Result> results) {
		this._results = results;
		return self();
	}

	@Override
	public MapExecutorCallback getResultCallback() {
		return _resultCallback;
	}

	@Override
	public MapExecutionCommand setResultCallback(MapExecutorCallback resultCallback) {
		this._resultCallback = resultCallback;
		return self();
	}

	@Override
    public MapExecutionStatus getExecutionStatus() {
        return _executionStatus;
    }

    /**
     * Set current status
     * @param executionStatus execution status
     * @return itself
     */
    @Override
    public MapExecutionCommand setExecutionStatus(MapExecutionStatus executionStatus) {
        _executionStatus = executionStatus;
        return self();
    }



	/**
	 * Every chaining setter returns this method's value, so a subclass returns itself here to keep
	 * chained calls on its own command.
	 */
	@Override
	public abstract MapExecutionCommand self();
}
