/*
 * Binds a map execution command to the executor that created it. The run, stream, resource and
 * Java-output calls each pass this command itself to that executor. The object setters wrap plain
 * objects in Java-object sources and results before storing them through the inherited setters.
 */
package org.talend.transform.runtime.api;

import java.io.InputStream;

import javax.xml.transform.Result;

import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionCommandBase;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutorCallback;
import org.talend.transform.runtime.common.MapLocation;

/**
 * Execution of a map by the map engine's executor
 */
public class MapExecutionCommandImpl extends MapExecutionCommandBase {

   private final MapExecutorImpl _executor;

   public MapExecutionCommandImpl(MapExecutorImpl executor, MapLocation mapLocation) {
      super(mapLocation);
      _executor = executor;
   }

   @Override
   public MapExecutionCommand self() {
      return this;
   }

   @Override
   public MapExecutionStatus execute() throws MapConfigurationException, MapExecutionException {
      return _executor.execute(this);
   }

   @Override
   public InputStream executeToStream() throws MapConfigurationException {
      return _executor.executeToStream(this);
   }

   @Override
   public MapExecutionCommand freeExecutionResources() {
      _executor.freeExecutionResources(this);
      // Returns this command, not anything from the executor, so calls can keep chaining after the
      // resources are freed.
      return this;
   }

   @Override
   public MapExecutionCommand setObjectSource(Object objectSource) {
      // Wraps any object, null included, as a JavaObjectSource. Unlike setObjectResult, it never
      // passes a Source through unchanged.
      return setSource(new JavaObjectSource(objectSource));
   }

   /**
    * A Result is used as it is; any other object is wrapped in a {@link JavaObjectResult}.
    */
   @Override
   public MapExecutionCommand setObjectResult(Object objectResult) {
      return setResult(objectResult instanceof Result ? (Result) objectResult : new JavaObjectResult(objectResult));
   }

   @Override
   public MapExecutionCommand setObjectResult(MapExecutorCallback resultCallback) {
      // The empty result is set before the callback. The value setResult returns is dropped, and
      // the chain continues from setResultCallback.
      setResult(new JavaObjectResult());
      return setResultCallback(resultCallback);
   }

   @Override
   public boolean requiresJavaOutput() {
      return _executor.requiresJavaOutput(this);
   }
}
