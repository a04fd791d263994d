/*
 * Runs XQuery-based maps. Setup builds one XQuery executor per resource id and prepares a shared
 * database helper. Each command becomes a SAX reader and writer pair around that executor. A
 * command runs once, or, when its config names a next map, it first writes to a temp file that
 * then becomes the source of the chained map. Every run binds a runtime context to the thread in a
 * prolog and removes it in an epilog, where the collected status is checked against the exception
 * threshold and either thrown or logged. A streaming input config wraps both the reader and the
 * writer, and the two share one StreamingStatus.
 */
package org.talend.transform.runtime.lib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.CompositeSaxReader;
import org.talend.transform.io.CompositeSaxWriter;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.SingleSaxReader;
import org.talend.transform.io.SingleSaxWriter;
import org.talend.transform.io.SingleSourceXMLReader;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionRuntimeContextManager;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.lib.xquery.XQueryExecutor;
import org.talend.transform.runtime.lib.xquery.XQueryRunException;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXParseException;

/**
 * Adds XQuery execution to the per-thread command handling inherited from MapExecutorMidImpl.
 * XQuery executors are registered by createExecutorConfig and all dropped by cleanUp.
 */
public class MapExecutorImpl extends MapExecutorMidImpl implements MapExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(MapExecutorImpl.class);

    /**
     * A 1 MiB (1024*1024 bytes) buffer, used both for writing the temp file between chained maps
     * and for reading it back.
     */
    private static final int INTERMEDIARY_FILE_BUFFER_SIZE = 1024*1024;
    private static final String INTERMEDIARY_FILE_SUFFIX = ".tmp";
    private static final String INTERMEDIARY_FILE_PREFIX = "org.talend.transform.runtime.lib";

    /**
     * Filled under ResourceLocation ids and looked up with the MapLocation id in executeSingle and
     * executeToStream; a missing entry there raises MapConfigurationException.
     */
    private Map<String, XQueryExecutor> _xqueryExecutors;
    /**
     * One database helper shared by every map this executor sets up; each run's runtime context
     * receives it, and cleanUp closes it.
     */
    private MapExecutionDatabase _dbExec;
	    
    /**
     * Each instance starts with no XQuery executors and its own database helper, then logs a
     * greeting with the version.
     */
    public MapExecutorImpl() {
        _xqueryExecutors = new ConcurrentHashMap<>();
        _dbExec = new MapExecutionDatabase();
        LOG.info(Messages.getMessage("MapExecutorImpl.Greetings", getVersion()));        
    }

    /**
     * Builds the config, registers a new XQuery executor for the resource id (replacing any
     * earlier one with that id) and sets up the database. The status collected while creating the
     * executor is checked last, so the executor stays registered even when a
     * MapConfigurationException is thrown for a severity above the threshold.
     */
    @Override
    public MapExecutorConfig createExecutorConfig(
    		ClassLoader cl,
    		ResourceLocation resourceLocation) {
    	if(LOG.isDebugEnabled()) {
    		LOG.debug("Set up map: {}", resourceLocation);
    	}
    	MapExecutorConfig config = new MapExecutorConfig(cl, resourceLocation.getProjectName(), resourceLocation.getPath());
    	final MapExecutionStatus status = new ExecutionStatus();
        _xqueryExecutors.put(resourceLocation.getId(), MapXQueryExecutorFactory.get(config, status));
        
        this._dbExec.setUp(cl, resourceLocation);
        
    	if(LOG.isDebugEnabled()) {
    		LOG.debug("{}", config.toString());
    	}
    	    	
    	checkStatus(status, new Supplier<RuntimeException>() {
    		@Override
    		public RuntimeException get() {
    			return new MapConfigurationException(status.toString());
    		}
    	});
    	    	    	
    	return config;    	
    }

    @Override
    public MapExecutionCommand createMapExecutionCommand(MapLocation mapLocation) {
        return new MapExecutionCommandImpl(this, mapLocation);
    }
    
    /**
     * Fails early when getExecutorConfig has no config for the location. Otherwise the next-map
     * setting picks a lone run or a chain whose first step is this map.
     */
    protected MapExecutionStatus execute(MapExecutionCommand command) throws MapConfigurationException, MapExecutionException {
    	MapLocation mapLocation = command.getMapLocation();
        MapExecutorConfig config = getExecutorConfig(mapLocation);
        if(config == null) {
            throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.MapNotSetup", mapLocation));
        }
        
    	NextMapConfig nextMapConfig = config.getNextMapConfig();
        if(nextMapConfig == null) {
            return executeSingle(command);
        } else {
        	return executeInChain(nextMapConfig, command);
        }        
    }

	/**
	 * Reader and writer are built from the input and output configs. Both receive the same
	 * StreamingStatus created from the execution properties, so a streaming reader and its writer
	 * share state.
	 */
	private MapExecutionStatus executeSingle(MapExecutionCommand command) throws MapConfigurationException, MapExecutionException {
    	MapLocation mapLocation = command.getMapLocation();
        XQueryExecutor xqueryExecutor = _xqueryExecutors.get(mapLocation.getId());
    	if(command != null && xqueryExecutor != null) {
			IOConfig inConfig = getInConfig(mapLocation);
	    	StreamingStatus streamingStatus = StreamingStatus.create(command.getExecutionProperties());
	    	SourceXMLReader reader = getReader(command, inConfig, streamingStatus);
	    	ContentHandler writer = getWriter(command, inConfig, getOutConfig(mapLocation), streamingStatus);
			return execute(command, reader, writer, xqueryExecutor);
		} else {
		    throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.MapNotSetup", mapLocation));
		}
	}
	    
    /**
     * Any exception from setting reader parameters, running the query or delivering the result is
     * recorded as a FATAL status item instead of propagating. The epilog then runs on every path
     * and may throw MapExecutionException. The returned status is the one the prolog installed on
     * the command.
     */
    protected MapExecutionStatus execute(
            final MapExecutionCommand command,
            final SourceXMLReader reader,
            final ContentHandler writer,
            final XQueryExecutor xqueryExecutor) throws MapExecutionException {
        MapLocation mapLocation = command.getMapLocation();	   	    
	    long startTime = System.currentTimeMillis();
        if(LOG.isDebugEnabled()) {
        	LOG.debug("Execute map {}, starting at {}", mapLocation, new Date());
        }

        // The prolog replaces the command's status object, so items from an earlier run on the
        // same command are not carried over.
        executionProlog(command, xqueryExecutor);
        try {
            setReaderParams(command, reader);            
            xqueryExecutor.execute(reader, writer);
            // With a callback set, the command's result must be an ObjectResult (setObjectResult
            // with a callback installs one); its object is handed to the callback once the query
            // finishes.
            if(command.getResultCallback() != null) {
            	ObjectResult result = (ObjectResult) command.getResult();
            	command.getResultCallback().setResult(result.getObject());
            }
		} catch (Exception e) {
			reportException(command, e);
		} finally {
			executionEpilog(command, startTime);
        }
	    return command.getExecutionStatus();
    }         

    protected InputStream executeToStream(
    		MapExecutionCommand command) throws MapConfigurationException {
        MapLocation mapLocation = command.getMapLocation();
        XQueryExecutor xqueryExecutor = _xqueryExecutors.get(mapLocation.getId());
    	if(command != null && xqueryExecutor != null) {
			return executeToStream(command, xqueryExecutor);
		} else {
		    throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.MapNotSetup", mapLocation));
		}
    }
    
    /**
     * Unlike execute, the prolog and epilog are not run around this call: they run from the
     * executor's StreamCallback methods starting and done. The runtime context and the status
     * check therefore follow the executor's use of the callback, not the return of the
     * InputStream.
     */
    protected InputStream executeToStream(
    		final MapExecutionCommand command,
    		final XQueryExecutor xqueryExecutor) {
    	
        MapLocation mapLocation = command.getMapLocation();

	    long startTime = System.currentTimeMillis();
        if(LOG.isDebugEnabled()) {
        	LOG.debug("Execute map {} to stream, starting at {}", mapLocation, new Date());
        }
				
        // Configs, the cache provider and the properties are captured in locals now, so the
        // callback can build a writer for each output stream later without going back to the
        // command.
        IOConfig inConfig = getInConfig(mapLocation);
		IOConfig outConfig = getOutConfig(mapLocation);
		IOConfigCacheProvider writerCacheProvider = getIOConfigCacheProvider(mapLocation);
		Map<String, Object> executionProperties = command.getExecutionProperties();
		StreamingStatus streamingStatus = StreamingStatus.create(executionProperties);
        SourceXMLReader reader = getReader(command, inConfig, streamingStatus);
                    	    	    	    	
        try {        
	    	return xqueryExecutor.executeToStream(reader, new XQueryExecutor.StreamCallback() {
	    
	    		@Override
	    		public void starting() {
	    			executionProlog(command, xqueryExecutor);
	    		}
	    
	    		@Override
	    		public void done() throws MapExecutionException {
	    			executionEpilog(command, startTime);
	    		}
	    
	    		@Override
	    		public ContentHandler getWriter(OutputStream out) {
	    			return getWriterForStream(inConfig, outConfig, executionProperties, writerCacheProvider, out, streamingStatus);
	    		}
	    
	    		@Override
	    		public void setException(Exception e) {
	    			reportException(command, e);
	    		}    		
    	    });
        } catch(IOException e) {
        	// Only an IOException thrown by executeToStream itself is turned into a configuration
        	// error here.
        	throw new MapConfigurationException(e);
        }
    }

    /**
     * For an XQueryRunException whose cause has a message, the cause is recorded instead of the
     * wrapper. When that cause is a SAXParseException, its line, column and system id are also
     * copied onto the item, and its message is added as description 200. Every other case records
     * the exception itself, and every path adds a FATAL item with code 202.
     */
    private void reportException(MapExecutionCommand command, Exception e) {
		if(e instanceof  XQueryRunException) {
			if(e.getCause() == null || e.getCause().getMessage() == null) {
				command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e);
			} else {
				if(e.getCause() instanceof SAXParseException) {
					SAXParseException se = (SAXParseException)e.getCause(); 
					final StatusItem si = command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e.getCause());
					si.setLineNumber(se.getLineNumber());
					si.setColumnNumber(se.getColumnNumber());
					si.setSystemId(se.getSystemId());
					si.addDescription(200, se.getMessage());
				} else {
					command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e.getCause());
				}
			}
		} else {
			command.getExecutionStatus().addItem(SeverityLevel.FATAL, 202, e);
		}
    }
    
	/**
	 * The caller's result and results are saved and restored after the chained map runs, because
	 * the first map temporarily writes to the intermediary file instead. The intermediary file is
	 * deleted once it has been read, or once the first map has failed.
	 */
	private MapExecutionStatus executeInChain(
	        NextMapConfig nextMapConfig,
	        MapExecutionCommand command) throws MapConfigurationException, MapExecutionException {
	    MapLocation nextMapLocation = new MapLocation(nextMapConfig.getProjectName(), nextMapConfig.getRelativePath());
	
	    // save the final result
	    Result finalResult = command.getResult();
	    Map<String, Result> finalResults = command.getResults();
	    
	    File intermediaryFile = intermediaryFile();	    
	    // Only the single result is replaced with the temp-file stream; the results map on the
	    // command is read but not changed.
	    command.setResult(intermediaryResult(intermediaryFile));
	    
	    // executeSingle does not look at NextMapConfig, so this first step runs only this map's
	    // own query.
	    MapExecutionStatus execStatus = executeSingle(command);
	    // On a non-OK first step the next map is not run.
	    if(!execStatus.isOK()) {
	    	command.setResult(finalResult);
	    	intermediaryFile.delete();
	    	return execStatus;
	    }
	
	    MapExecutionCommand nextCommand = new MapExecutionCommandImpl(this, nextMapLocation);    
	    // The next map writes to the caller's saved result and results, so the chain's final
	    // output lands where the caller asked for it.
	    MapExecutionStatus chainedStatus = executeChainedMap(nextCommand, intermediaryFile, finalResult, finalResults);
	    intermediaryFile.delete();
	    command.setResult(finalResult);
	    command.setResults(finalResults);
	    // The chained map's items are appended to the first map's status object, so the caller
	    // gets one combined status.
	    execStatus.getStatusItems().addAll(chainedStatus.getStatusItems());
	    
	    return execStatus;
	}

    /**
     * Sets up the next map through setUp, gives it the temp file as its single source and the
     * caller's final targets, then runs it.
     */
    private MapExecutionStatus executeChainedMap(
            final MapExecutionCommand nextCommand,
            File intermediaryFile,
            Result finalResult,
            Map<String, Result> finalResults) throws MapConfigurationException, MapExecutionException {
        this.setUp(nextCommand.getMapLocation());
        
        nextCommand.setSource(intermediarySource(intermediaryFile));
        nextCommand.setResult(finalResult);
        nextCommand.setResults(finalResults);
        
        // Calling execute rather than executeSingle lets the next map's own NextMapConfig continue
        // the chain, each link with its own temp file.
        MapExecutionStatus execStatus = this.execute(nextCommand);
        freeExecutionResources(nextCommand);
        
        return execStatus;
    }

    /**
     * Creates a fresh status holding an INFO item 328 that names the map's resource path and sets
     * it on the command. It then binds to the current thread a runtime context with that status,
     * the XQuery executor, the execution properties and the shared database; executionEpilog
     * removes it.
     */
    private void executionProlog(
    		MapExecutionCommand command,
    		XQueryExecutor xqueryExecutor) {
		MapLocation mapLocation = command.getMapLocation();
		MapExecutionStatus status = new ExecutionStatus();
		StatusItem si = status.addItem(SeverityLevel.INFO, 328);
		si.addDescription(201, Messages.getMessage("MapExecutorImpl.Map", mapLocation.getResourcePath()));
		command.setExecutionStatus(status);		
		MapExecutionRuntimeContextImpl context = new MapExecutionRuntimeContextImpl(mapLocation, status, xqueryExecutor);
		context.setExecutionProperties(command.getExecutionProperties());
		context.setMapExecutionDatabase(this._dbExec);
		MapExecutionRuntimeContextManager.set(context);
    }

    @SuppressWarnings("unused")
	private Map<String, Object> filterContextPropertiesOut(Map<String, Object> properties) {
    	if(properties == null) {
    		return Collections.emptyMap();
    	}
    	
    	final Map<String, Object> props = new HashMap<>();
    	properties.forEach((k, v) -> {
    		if(!k.startsWith("context.") && !k.toLowerCase().contains("password") && v instanceof String) {
    			props.put(k, v);
    		}    		
    	});
    	
    	return props;
    }
    
	/**
	 * The thread's runtime context is removed before the status check, so it is gone even when
	 * checkStatus throws MapExecutionException.
	 */
	private void executionEpilog(
			MapExecutionCommand command,
			long startTime) throws MapExecutionException {

		MapLocation mapLocation = command.getMapLocation();
    	if(LOG.isDebugEnabled()) {
    		long endTime = System.currentTimeMillis();
    		LOG.debug("Execute map {}, ended at {}. Elapse time: {} ms", mapLocation, new Date(), (endTime-startTime));
    		LOG.debug("Execution Status {}", command.getExecutionStatus());
    	}
 
    	MapExecutionRuntimeContextManager.remove();
    	final MapExecutionStatus status = command.getExecutionStatus();
    	checkStatus(status, new Supplier<RuntimeException>() {
    		@Override
    		public RuntimeException get() {
    			return new MapExecutionException(status.toString());
    		}
    	});
	}
	
	/**
	 * The buffered stream is handed to StreamResult still open; a file that cannot be opened for
	 * writing becomes MapConfigurationException.
	 */
	private StreamResult intermediaryResult(File intermediaryFile) throws MapConfigurationException {
		try {        
	        OutputStream os = new FileOutputStream(intermediaryFile);
	        os = new BufferedOutputStream(os, INTERMEDIARY_FILE_BUFFER_SIZE);
	        return new StreamResult(os);
        }catch(FileNotFoundException e) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.CannotCreateIntermediaryFile"), e);
		}
	}

	/**
	 * The file URI is passed as system id, so a SAXParseException raised while reading the temp
	 * file can carry it into the status item through reportException.
	 */
	private StreamSource intermediarySource(File intermediaryFile) throws MapConfigurationException {
		try {        
	        InputStream is = new FileInputStream(intermediaryFile);
	        is = new BufferedInputStream(is, INTERMEDIARY_FILE_BUFFER_SIZE);
	        return new StreamSource(is, intermediaryFile.toURI().toString());
        }catch(FileNotFoundException e) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.CannotCreateIntermediaryFile"), e);
		}
	}

	/**
	 * Created in the default temp directory with the package name as prefix and a .tmp suffix; any
	 * IOException becomes MapConfigurationException.
	 */
	private File intermediaryFile() throws MapConfigurationException {
		try {
	        Path tempFile = Files.createTempFile(INTERMEDIARY_FILE_PREFIX, INTERMEDIARY_FILE_SUFFIX);
	        // executeInChain deletes the temp file after use; one left by a failed run goes at JVM exit.
	        tempFile.toFile().deleteOnExit();
	        return tempFile.toFile();
		} catch(IOException e) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.CannotCreateIntermediaryFile"), e);
		}
	}

	/**
	 * This is not the inherited freeExecutionResources(String), which drops the per-thread
	 * command; executeChainedMap calls this overload after each chained run.
	 */
	public void freeExecutionResources(MapExecutionCommand command) {		
		// do nothing		
	}

	/**
	 * Parent cleanup runs first, then all XQuery executors are dropped and the shared database is
	 * closed, so maps must be set up again before further runs.
	 */
	@Override
	public void cleanUp() {
	    LOG.debug("Clean up all resources");    	
		super.cleanUp();
		_xqueryExecutors.clear();
		_dbExec.close();
	}	
    
    /**
     * Streaming wraps the reader only when the input config is streaming and the base reader is a
     * SingleSourceXMLReader. Composite readers stay unwrapped even in streaming mode. The error
     * handler is attached to whichever reader ends up being returned.
     */
    private SourceXMLReader getReader(MapExecutionCommand command, IOConfig inConfig, StreamingStatus streamingStatus) {
    	SourceXMLReader reader = getGenericReader(command, inConfig);

        if(IOConfigUtils.isStreaming(inConfig) && reader instanceof SingleSourceXMLReader) {
        	reader = new StreamingXMLReader(
        			IOConfigUtils.getStreamElemPath(inConfig), 
        			(SingleSourceXMLReader)reader, streamingStatus);    
        }
        
        return addErrorHandler(reader, command);
    }
    
    /**
     * Sources set on the command win: a single Source first, then a sources map. Without either,
     * the input config decides. Example: no sources and 2 element configs give a
     * CompositeSaxReader, and 1 element config gives a SingleSaxReader.
     */
    private SourceXMLReader getGenericReader(MapExecutionCommand command, IOConfig inConfig) {
    	IOConfigCacheProvider cacheProvider = getIOConfigCacheProvider(command.getMapLocation());
        ClassLoader cl = getFactoryClassLoader();
        
        SourceXMLReader reader;
        if(command.getSource() != null) {
            reader = new SingleSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl, command.getSource());	        	
        } else if(command.getSources() != null) {
            reader = new CompositeSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl, command.getSources());	        	
        } else {
            if(inConfig.getElementIOConfigs().size() > 1) {        		            		
                reader = new CompositeSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl);
            } else {        		
                reader = new SingleSaxReader(inConfig, command.getExecutionProperties(), cacheProvider, cl);        		
            }
        }
        return reader;
    }
    
    /**
     * Whether to stream is decided by the input config, but the stream element path is taken from
     * the output config.
     */
    protected ContentHandler getWriter(
            MapExecutionCommand command,
            IOConfig inConfig, 
            IOConfig outConfig,
            StreamingStatus streamingStatus) {

    	ContentHandler writer = getGenericWriter(command, outConfig);
    	if(IOConfigUtils.isStreaming(inConfig)) {           	     
            return new StreamingXMLWriter(writer, IOConfigUtils.getStreamElemPath(outConfig), streamingStatus);
        }
        
        return writer;
    }
    
    /**
     * Multi-output configs use the results map if set, then the single result, then no explicit
     * target. Other configs always get a single writer with the command's result.
     */
    private ContentHandler getGenericWriter(MapExecutionCommand command, IOConfig outConfig) {
        ClassLoader cl = getFactoryClassLoader();
    	IOConfigCacheProvider cacheProvider = getIOConfigCacheProvider(command.getMapLocation());
    	if(IOConfigUtils.isMulti(outConfig)) {    		
    		if(command.getResults() == null) {
    			if(command.getResult() == null) {
    				return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl);    			    				
    			} else {
    				return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl, command.getResult());    			
    			}
    		} else {
    			return new CompositeSaxWriter(outConfig, command.getExecutionProperties(), cacheProvider, cl, command.getResults());    			
    		}
    	} else {
    		return getSingleSaxWriter(outConfig, cacheProvider, cl, command.getResult(), command.getExecutionProperties());    		
    	}    	
    }
    
    private ContentHandler getWriterForStream(
            IOConfig inConfig, 
            IOConfig outConfig,
            Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider,
            OutputStream out,
            StreamingStatus streamingStatus) {

    	ContentHandler writer = getGenericWriterForStream(outConfig, executionProperties, cacheProvider, out);
    	if(IOConfigUtils.isStreaming(inConfig)) {           	     
            return new StreamingXMLWriter(writer, IOConfigUtils.getStreamElemPath(outConfig), streamingStatus);
        }
        
        return writer;
    }
    
    /**
     * Streamed output always gets a SingleSaxWriter over the consumer's OutputStream, even when
     * the output config is multi.
     */
    private ContentHandler getGenericWriterForStream(
    		IOConfig outConfig,
    		Map<String, Object> executionProperties,
    		IOConfigCacheProvider cacheProvider,
    		OutputStream out) {
        ClassLoader cl = getFactoryClassLoader();
    	return new SingleSaxWriter(outConfig, executionProperties, cacheProvider, cl, new StreamResult(out));
    }
    
    /**
     * An OK severity returns at once. With a threshold set, a highest level strictly above it
     * throws the supplied exception. Otherwise the status is logged at info or warn level, and at
     * error level for ERROR and any other level. Example: with no threshold, even a FATAL status
     * is only logged.
     */
    private void checkStatus(MapExecutionStatus status, Supplier<RuntimeException> se) {
        SeverityLevel sl = status.getHighestSeverityLevel();
        if(sl.isOK()) return;
    	if(getExceptionThreshold() != null) {
    		if(sl.isGreaterThan(getExceptionThreshold())) {
    			throw se.get();
    		}
    	}
    	
    	switch(status.getHighestSeverityLevel()) {
		case INFO:
	    	if(LOG.isInfoEnabled()) {
	    		LOG.info(status.toString());
	    	}
	    	break;
		case WARN:
	    	if(LOG.isWarnEnabled()) {
	    		LOG.warn(status.toString());
	    	}
	    	break;
		case ERROR:
		default:
			LOG.error(status.toString());
		}    	    
    }


	/**
	 * Returned by the fluent setters of the parent class.
	 */
	@Override
	public MapExecutor self() {
		return this;
	}

	/**
	 * Gives an independent executor with its own XQuery executors, command maps and database
	 * helper.
	 */
	@Override
	public MapExecutor createNew() {
		return new MapExecutorImpl();
	}
    
}
