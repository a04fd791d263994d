package org.talend.transform.runtime.api;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Stand-in for the context of one run of the authoring tool's map engine (see
 * {@link RuntimeEngine}): the run's execution properties, its single and named inputs and outputs
 * (null until set), and its status.
 */
public class MapExecutionContext {

    private final ExecutionStatus _executionStatus = new ExecutionStatus();

    private Map<String, Object> _executionProperties;

    private Source _source;

    private Map<String, Source> _sources;

    private Result _result;

    private Map<String, Result> _results;

    public void setExecutionProperties(Map<String, Object> executionProperties) {
        _executionProperties = executionProperties;
    }

    public void setSource(Source source) {
        _source = source;
    }

    public void addInputSource(String name, Source source) {
        if (_sources == null) {
            _sources = new LinkedHashMap<>();
        }
        _sources.put(name, source);
    }

    public void setResult(Result result) {
        _result = result;
    }

    public void addOutputResult(String name, Result result) {
        if (_results == null) {
            _results = new LinkedHashMap<>();
        }
        _results.put(name, result);
    }

    public ExecutionStatus getExecutionStatus() {
        return _executionStatus;
    }

    Map<String, Object> getExecutionProperties() {
        return _executionProperties;
    }

    Source getSource() {
        return _source;
    }

    Map<String, Source> getSources() {
        return _sources;
    }

    Result getResult() {
        return _result;
    }

    Map<String, Result> getResults() {
        return _results;
    }
}
