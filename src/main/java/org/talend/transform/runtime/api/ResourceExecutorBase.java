package org.talend.transform.runtime.api;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import org.talend.transform.runtime.common.CommonExecutor;
import org.talend.transform.runtime.common.LoggingLevel;
import org.talend.transform.runtime.common.ResourceConfigurationException;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.SeverityLevel;

/**
 * Base class for implementing the CommonExecutor interface, which is used for
 * configuring and executing a map model class out of a file
 *
 * @param <T> Type of the underlying implementation of the instance
 */
public abstract class ResourceExecutorBase<T extends CommonExecutor> implements CommonExecutor {

  /**
   * This is static, so the threshold is shared by all executors and the last setter wins. The
   * default is 64 on the SeverityLevel numeric scale.
   */
  private static AtomicInteger _exceptionThreshold = new AtomicInteger(SeverityLevel.FATAL.getNumValue());
  
  private Map<String, String> _projects = new ConcurrentHashMap<String, String>();

  private RuntimeEngine _runtimeEngine;

  /**
   * This matches an underscore, eight digits, another underscore and six digits, for example
   * "_20240101_120000".
   */
  private static final Pattern PATTERN_PROJECT_TIMESTAMP =
      Pattern.compile("_\\d{8}_\\d{6}"); //$NON-NLS-1$
  
  /**
   * The returned type.
   * This is the pseudo this for a class that extends this abstract class.
   * @return the instance of the extended class.
   */
  protected abstract T self();
  
  /**
   * This method sets the log level for execution.
   * @param level of type LoggingLevel.
   * @return the instance of the extended class.
   */
  public T setLoggingLevel(LoggingLevel level) {
    String levelStr = null;
    // INFO maps to "frequent" and DEBUG to "all". Every other level, including any that may be
    // added later, maps to "infrequent".
    switch (level) {
    case INFO: levelStr = "frequent"; break; //$NON-NLS-1$
    case DEBUG: levelStr = "all"; break; //$NON-NLS-1$
    default: levelStr = "infrequent"; //$NON-NLS-1$
    }
    getRuntimeEngine().setLogging(levelStr, "console");//$NON-NLS-1$
    return self();
  }
  
  /**
   * This method sets the log level for execution.
   * @param level of type LoggingLevel in String form
   * @return the instance of the extended class.
   */
  public T setLoggingLevel(String level) {
    return setLoggingLevel(LoggingLevel.toLoggingLevel(level));
  }
  
  /**
   * This method sets the exception level threshold for execution. When the status
   * severity is greater than or equal to the exceptionthreshold, the MapExecutionException
   * will be thrown with a status value that can be returned from getMapExecutionStatus().
   * @param status one of the values of SeverityLevel.
   * @return the instance of the extended class.
   */
  public T setExceptionThreshold(SeverityLevel status) {
    _exceptionThreshold.set(status.getNumValue());
    return self();
  }
      
  /**
   * This method gets the RuntimeEngine.
   * @return the RuntimeEngine in use.
   */
  public synchronized RuntimeEngine getRuntimeEngine() {
    // The engine is created and set to "infrequent" logging on the first call only, so the logging
    // set through it holds for the maps this executor runs.
    if (_runtimeEngine == null)
      _runtimeEngine = createRuntimeEngine();
    return _runtimeEngine;
  }

  private static synchronized RuntimeEngine createRuntimeEngine() {
    RuntimeEngine runtimeEngine = RuntimeFactory.createRuntime();
    //default logging level to infrequent
    runtimeEngine.setLogging("infrequent", "console");  //$NON-NLS-1$//$NON-NLS-2$
    return runtimeEngine;
  }
  
  /**
   * Gets a readonly reference to the set of projects.
   * @return the read-only Set.
   */
  public Set<String> getProjectSet() {
    return _projects.keySet();
  }
  
  /**
   * Setup for Java execution by adding the projects and classes in the classpath
   * to the runtime engine.
   * 
   * This method should be invoked during startup before executing any maps.
   *
   */
  public synchronized void setupProjects() throws ResourceConfigurationException {
    try {
      Set<String> projects = getRuntimeEngine().addProjectsFromClasspath();
      // The map is cleared only after the classpath scan succeeds, so a failed scan keeps the
      // previous project set.
      _projects.clear();
      
      for (String project : projects)
        _projects.put(project, project);


    }
    catch (ZipException e) {
      throw new ResourceConfigurationException(e);
    }
    catch (IOException e) {
      throw new ResourceConfigurationException(e);
    }
    catch (URISyntaxException e) {
      throw new ResourceConfigurationException(e);
    }
  }
  
  /**
   * Look up the project name, matching on the initial part of the project name.
   * A project name that is not an exact match must end with a timestamp.
   * 
   * @param resourceLocation ResourceLocation containing the project specification
   *        (project can be inexact)
   * @return fully qualified project name for matching project, or null if none matches
   */
  public String getSetupProjectName(ResourceLocation resourceLocation) {
    // An exact name wins. Otherwise the project name must be the requested name followed by
    // exactly one timestamp suffix.
    if (_projects.containsKey(resourceLocation.getProjectName()))
      return resourceLocation.getProjectName();
    
    // look for project name with timestamp
    for (String projectName : _projects.keySet())
      if (projectName.startsWith(resourceLocation.getProjectName())) {
        
        // Obtain the trailing part of the project name
        String ts = projectName.substring(resourceLocation.getProjectName().length());
        
        // if the timestamp was not included, report the project name as not found
        Matcher m = PATTERN_PROJECT_TIMESTAMP.matcher(ts);
        if (m.matches())
          return projectName;
      }
    
    // A null return here means no loaded project matched the requested name.
    return null;
  }
  
  /**
   * Unload all the loaded projects. After a call to cleanUp, the setupProjects method
   * must be called again before any maps can be executed.
   */
  public void cleanUp() {
    _projects.clear();
  }
  
  /**
   * Obtain the project name or reload the project.
   * 
   * @param resourceLocation location of the resource
   * @return String project name
   * @throws ResourceConfigurationException If the project name is not found
   */
  public String getInitialProjectName(ResourceLocation resourceLocation)
      throws ResourceConfigurationException {

    String projectName = getSetupProjectName(resourceLocation);

    // The first attempt to get the map will fail if the project was not
    // added in the classpath.
    if (projectName == null) {
      // A miss triggers one rescan of the classpath, which covers projects added after startup,
      // before the request fails.
      setupProjects();
      projectName = getSetupProjectName(resourceLocation);
    }

    if (projectName == null) {
      throw new ResourceConfigurationException(getMessage(
          "MapExecutorImpl.ProjectNotFound", resourceLocation)); //$NON-NLS-1$
    }

    return projectName;
  }
  
  /**
   * Gets the message with the given key translated to the locale of this class instance.
   * @param msgId Message key.
   * @param parms Message parameters.
   * @return Translated message.
   */
  public String getMessage(String msgId, Object... parms) {
    return MessageFormat.format(MessagesApi.getString(msgId), parms);
  }
  
  /**
   * Get the severity level at or above which execution throws an exception.
   * 
   * @return int value of getOverallSeverity value
   */
  public int getExceptionThreshold() {
    return _exceptionThreshold.get();
  }
  
  public boolean isEclipseRuntime()
  {
    return true;
  }
  
}
