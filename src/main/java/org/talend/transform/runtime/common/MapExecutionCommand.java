package org.talend.transform.runtime.common;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Configured execution of a map
 */
public interface MapExecutionCommand
    extends ResourceExecutionCommand<MapExecutionCommand, MapExecutionStatus> {

    /**
     * Get map location
     * @return map location
     */
    public MapLocation getMapLocation();

    /**
     * Set map location
     * @param mapLocation map location
     */
    public void setMapLocation(MapLocation mapLocation);

    /**
     * Get single source
     * 
     * @return source - null if not set
     */
    public Source getSource();

    /**
     * Set single source to be passed to map. The supported type of source is determined by underlying implementation.
     * 
     * @param source
     *            the source
     * @return itself
     */
    public MapExecutionCommand setSource(Source source);

    /**
     * Get multiple sources
     * 
     * @return sources - null if not set
     */
    public Map<String, Source> getSources();

    /**
     * Set multiple source(s) to be passed to map. The supported types of source are determined by underlying implementation.
     * 
     * @param sources
     *            the sources
     * @return itself
     */
    public MapExecutionCommand setSources(Map<String, Source> sources);

    /**
     * Set single source to be passed to map. The supported types of source are determined by underlying implementation.
     * 
     * @param objectSource
     *            the source object
     * @return itself
     */
    public MapExecutionCommand setObjectSource(Object objectSource);

    /**
     * Get result
     * 
     * @return result - null if not set
     */
    public Result getResult();

    /**
     * Set result to which map should write. The supported type of result is determined by underlying implementation.
     * 
     * @param result
     *            the result
     * @return itself
     */
    public MapExecutionCommand setResult(Result result);

    /**
     * Get results
     * 
     * @return results - null if not set
     */
    public Map<String, Result> getResults();

    /**
     * Set results to which map should write. The supported types of result are determined by underlying implementation.
     * 
     * @param results
     *            the results
     * @return itself
     */
    public MapExecutionCommand setResults(Map<String, Result> results);

    /**
     * Get result callback
     * 
     * @return result callback - null if not set
     */
    public MapExecutorCallback getResultCallback();

    /**
     * Set result callback which map should call back with results. The supported types of result provided to the callback are determined by underlying implementation.
     * 
     * @param callback
     *            the result callback
     * @return itself
     */
    public MapExecutionCommand setResultCallback(MapExecutorCallback callback);

    /**
     * Set result object to which map should write. The supported types are determined by underlying implementation.
     * 
     * @param objectResult
     *            the result object
     * @return itself
     */
    public MapExecutionCommand setObjectResult(Object objectResult);

    /**
     * Sets single result callback where map should call back with results. The supported types of result provided to the callback are determined by underlying implementation.
     * 
     * @param resultCallback
     *            the result callback
     * @return itself
     */
    public MapExecutionCommand setObjectResult(MapExecutorCallback resultCallback);

    /**
     * Execute the command
     * 
     * @return execution status
     * @throws MapConfigurationException
     *             on configuration errors - missing source, result, etc.
     * @throws MapExecutionException
     *             on runtime errors
     */
    public MapExecutionStatus execute()
        throws MapConfigurationException, MapExecutionException;

    /**
     * Execute the command
     * 
     * @return input stream (that will be read from) for the map transformation.
     * @throws MapConfigurationException
     *             on configuration errors - missing source, result, etc.
     */
    public InputStream executeToStream()
        throws MapConfigurationException;

    /**
     * Free any execution resources.
     * 
     * @return itself
     */
    public MapExecutionCommand freeExecutionResources();

    /**
     * Property to determine if this map requires a java result.
     * @return <code>true</code> if java result is required - alternative is <code>false</code>
     */
    public boolean requiresJavaOutput();
}
