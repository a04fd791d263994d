/*
 * Keeps one execution command for each map instance on each thread, keyed by the instance id
 * joined to the current thread id. This way, threads running the same instance do not share
 * sources, results or status. setUp records a location under the instance id. The first setter or
 * run on a thread then builds that thread's command from the recorded location through
 * createMapExecutionCommand, and later calls on that thread reuse it. Commands stay until
 * freeExecutionResources on the same thread, or cleanUp, removes them.
 */
package org.talend.transform.runtime.api;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorCallback;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.MapLocations;

public abstract class MapExecutorMidImpl extends ResourceExecutorBase<MapExecutor> implements MapExecutor {

   /**
    * Entries are added and removed by many threads at once, each under its own key, hence a
    * concurrent map.
    */
   private Map<String, MapExecutionCommand> _executionCommands;
   private MapLocations _mapLocations;

   public MapExecutorMidImpl() {
      super();
      _executionCommands = new ConcurrentHashMap<>();
      _mapLocations = new MapLocations();
   }

   /**
    * Records the location once its project is found among the loaded projects (loading them again
    * on a miss); a command already created on this thread for the instance is pointed at it.
    */
   @Override
   public MapExecutor setUp(String mapInstanceId, MapLocation mapLocation) throws MapConfigurationException {
      // The returned name is dropped. The call is made so that the project lookup, and any failure
      // from it, happens before the location is recorded.
      getInitialProjectName(mapLocation);
      _mapLocations.put(mapInstanceId, mapLocation);
      // Only the calling thread's command is repointed. Commands that other threads already built
      // keep the old location until they are freed.
      MapExecutionCommand command = _executionCommands.get(getMapThreadId(mapInstanceId));
      if (command != null) {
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
      // Removes only the calling thread's command. The next call on this thread builds a new
      // command, so nothing set on the old one carries over.
      _executionCommands.remove(getMapThreadId(mapInstanceId));
   }

   /**
    * Installs an empty {@link JavaObjectResult}, whose object the callback receives after the run.
    */
   @Override
   public MapExecutor setObjectResult(String mapInstanceId, MapExecutorCallback callback) {
      setObjectResult(mapInstanceId, new JavaObjectResult());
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
      // Looks up without creating, so a thread that has made no call for this instance gets null
      // rather than a fresh command.
      MapExecutionCommand command = _executionCommands.get(getMapThreadId(mapInstanceId));
      if (command == null) return null;
      return command.getExecutionStatus();
   }

   private MapExecutionCommand getExecutionCommand(String mapInstanceId) {
      final String mapThreadId = getMapThreadId(mapInstanceId);
      // Get and put are separate steps, yet no other thread can race them, because the key carries
      // the current thread id. If setUp was never called for the instance, the command is built
      // with a null location.
      MapExecutionCommand command = _executionCommands.get(mapThreadId);
      if (command != null) return command;
      command = createMapExecutionCommand(getMapLocation(mapInstanceId));
      _executionCommands.put(mapThreadId, command);
      return command;
   }

   private MapLocation getMapLocation(String mapInstanceId) {
      return _mapLocations.get(mapInstanceId);
   }

   private String getMapThreadId(String mapInstanceId) {
      // For example, instance "m1" on thread 42 gives the key "m1_42". Java may reuse a thread id
      // after that thread ends, so a command that was never freed can be found by a later thread
      // with the same id.
      return mapInstanceId + "_" + Long.toString(Thread.currentThread().getId()); //$NON-NLS-1$
   }

   @Override
   public abstract MapExecutor self();
}
