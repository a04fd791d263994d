/*
 * Runs maps through the runtime engine held by the base class. setUp loads the classpath projects.
 * Each execution resolves a map runtime from the command's location, builds an execution context
 * from the command's properties, sources and results, then runs it. execute records the status on
 * the command, throws once severity reaches the exception threshold, and passes a Java object
 * result to the command's callback. executeToStream returns the output as a stream instead.
 */
package org.talend.transform.runtime.api;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;

import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;

public class MapExecutorImpl extends MapExecutorMidImpl implements MapExecutor {

   /**
    * Constructor
    * 
    */
   public MapExecutorImpl() {
      super();
   }

   /** {@inheritDoc} */
   @Override
   public MapExecutor setUp(String mapInstanceId, MapLocation mapLocation) throws MapConfigurationException {

      // Projects are loaded right after the base setup so maps can be resolved; a later lookup
      // miss reloads them again.
      super.setUp(mapInstanceId, mapLocation);
      setupProjects();

      return this;
   }    

   /**
    * Look up the loaded project for the map (loading the projects again
    * on a miss) and return the map runtime for the map.
    * @return The runtime for the map
    * @throws MapConfigurationException If the map cannot be loaded
    */
   private MapRuntime setUpFunction(MapLocation mapLocation) throws MapConfigurationException {
      
      // The location's project name may be inexact: "sales" also matches a loaded
      // "sales_12345678_123456", because the rest must fit the timestamp pattern.
      String projectName = getInitialProjectName(mapLocation);
      MapPathHelper mapPathHelper = new MapPathHelper(projectName,
            mapLocation.getPath());

      // A null result here means no runtime matched; getMapRuntime turns that into a configuration
      // exception.
      return getRuntimeEngine().getMatchingMapRuntime(mapPathHelper.getMap(), getProjectSet());
   }
   
   /** {@inheritDoc} */
   @Override
   public MapExecutionCommand createMapExecutionCommand(MapLocation mapLocation)
   {
      return new MapExecutionCommandImpl(this, mapLocation);
   }
   
   protected MapExecutionStatus execute(MapExecutionCommand command) throws MapConfigurationException, MapExecutionException
   {
      MapRuntime mapRuntime = getMapRuntime(command);
      MapExecutionContext ec = getExecutionContext(command);
      ExecutionStatus status = mapRuntime.run(ec);
      command.setExecutionStatus(status);
      // The status is stored on the command before the throw, so callers can still read it after
      // the exception. The threshold is static and shared by every executor, FATAL by default.
      if (status.getOverallSeverity() >= getExceptionThreshold())
      {
         throw new MapExecutionException(status.toString());
      }
      // The callback gets a result only when severity is at most ERROR, and the command's result
      // must be a JavaObjectResult or the cast fails.
      if (status.getOverallSeverity() <= SeverityLevel.ERROR.getNumValue() && command.getResultCallback() != null)
      {
         // get result
         JavaObjectResult result = (JavaObjectResult) command.getResult();
         command.getResultCallback().setResult(result.getObject());
      }
      
      return status;
   }
   
   protected InputStream executeToStream(MapExecutionCommand command) throws MapConfigurationException
   {
      MapRuntime mapRuntime = getMapRuntime(command);
      MapExecutionContext ec = getExecutionContext(command);
      // Any result from the command is replaced by an empty StreamResult so the runtime can hand
      // its output back as an InputStream.
      ec.setResult(new StreamResult());
      // The status object is attached before the map produces its stream, so it is the context's
      // own status rather than a finished run's.
      command.setExecutionStatus(ec.getExecutionStatus());
      
      return mapRuntime.getResultAsInputStream(ec);
   }
   
   public void freeExecutionResources(MapExecutionCommand command)
   {
   }
   
   private MapRuntime getMapRuntime(MapExecutionCommand command) throws MapConfigurationException
   {
      // The runtime is looked up again on every call rather than cached.
      MapRuntime mapRuntime = setUpFunction(command.getMapLocation());

      if (mapRuntime == null) {
         throw new MapConfigurationException(getMessage("MapExecutorImpl.UnknownMapRuntime", command.getMapLocation())); //$NON-NLS-1$
      }
      
      if (command.ignoreSkipLines()) {
         mapRuntime.ignoreSkipLinesInput();
      }
      
      return mapRuntime;
   }
   
   private MapExecutionContext getExecutionContext(MapExecutionCommand command) {
      // Only non-null command fields are copied; named sources and results are added alongside the
      // single ones.
      MapExecutionContext ec = getRuntimeEngine().getMapExecutionContext();
      if (command.getExecutionProperties() != null) ec.setExecutionProperties(command.getExecutionProperties());
      if (command.getSource() != null) ec.setSource(command.getSource());
      if (command.getSources() != null) {
         for (Map.Entry<String, Source> entry : command.getSources().entrySet())
            ec.addInputSource(entry.getKey(), entry.getValue());
      }
      if (command.getResult() != null) ec.setResult(command.getResult());
      if (command.getResults() != null) {
         for (Map.Entry<String, Result> entry : command.getResults().entrySet())
            ec.addOutputResult(entry.getKey(), entry.getValue());
      }
      
      return ec;
   }

   public boolean requiresJavaOutput(MapExecutionCommand command)
   {
      return getMapRuntime(command).requiresJavaOutput();
   }

   @Override
   public MapExecutorImpl self()
   {
      return this;
   }

   /**
    * The new executor has no projects loaded until setUp is called on it.
    */
   public MapExecutor createNew()
   {
      return new MapExecutorImpl();
   }
}
