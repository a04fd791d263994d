package org.talend.transform.runtime.lib.xquery;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.transform.ErrorListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.utils.PipeStreamUtils;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.lib.MapExecutorConfig;
import org.xml.sax.ContentHandler;

public class XQueryExecutorImpl implements XQueryExecutor
{
  private final MapExecutorConfig _config;
  private final XQueryProcessor _xqProc;

  private static final Logger LOG = LoggerFactory.getLogger(XQueryExecutorImpl.class);

  /**
   * Creates a new XQueryExecutorImpl using a MapExecutorConfig object.
   * The MapExecutorConfig must specify the XQuery transformation to be run.
   *
   * @param config the XQuery configuration
   */
  public XQueryExecutorImpl(MapExecutorConfig config)
  {
    this(config, null);
  }

  public XQueryExecutorImpl(MapExecutorConfig config, ErrorListener listener)
  {
    _config = config;
    // Each executor gets its own processor, and the query is compiled once here; a compile error
    // fails construction.
    _xqProc = XQueryProcessorProvider.create();
    _xqProc.compile(_config.getXquery(), listener);
    if (LOG.isDebugEnabled())
    {
      LOG.debug(config.toString());
    }
  }

  /**
   * Executes the XQuery map.  The
   * stream should be closed outside of this method call.
   *
   * @param reader the reader of the input XML data
   * @param writer the content handler to write the result of the execution to
   */
  @Override
  public void execute(SourceXMLReader reader, ContentHandler writer)
  {
    executeInternal(reader, writer);
  }

  /**
   * Asynchronously will transform the incoming stream to an outgoing stream to which the
   * writer can be written to.  Exceptions from the executor are passed to the callback's
   * setException call; a MapExecutionException from the callback's done() call is
   * translated to an IOException.
   * @throws IOException
   */
  @Override
  public InputStream executeToStream(final SourceXMLReader reader,
                                     final StreamCallback callback)
    throws IOException
  {
    // The producer runs on the pipe's writing side; the caller reads results from the returned
    // stream while the query runs.
    return PipeStreamUtils.get(new PipeStreamUtils.PipeProducer()
    {
      @Override
      public void execute(OutputStream out) throws IOException
      {
        // starting() is called before getWriter(), as the callback contract requires.
        callback.starting();
        try
        {
          executeInternal(reader, callback.getWriter(out));
        }
        catch (Exception e)
        {
          // Any failure from the query or from getWriter() is handed to the callback rather than
          // thrown, so the callback's policy decides whether the reader sees an error.
          callback.setException(e);
        }
        finally
        {
          try
          {
            // done() runs on success and failure alike, after setException when there was an
            // error, so the callback can always close its stream.
            callback.done();
          }
          catch (MapExecutionException e)
          {
            // A MapExecutionException from done() is wrapped, because the pipe producer may only
            // throw IOException.
            throw new IOException(e);
          }
        }
      }
    });
  }

  private void executeInternal(SourceXMLReader reader, ContentHandler writer)
  {
    long start = System.currentTimeMillis();
    _xqProc.run(reader, writer);
    long end = System.currentTimeMillis();
    if (LOG.isDebugEnabled())
    {
      // Elapsed time covers the whole parse and query run, measured with wall-clock milliseconds.
      LOG.debug("Execution elapse time: {} ms", (end - start));
    }
  }

  public MapExecutorConfig getConfig()
  {
    return _config;
  }

  public IOConfig getInConfig()
  {
    return getConfig().getInConfig();
  }

  public IOConfig getOutConfig()
  {
    return getConfig().getOutConfig();
  }

  @Override
  public List<Object> sequenceToList(Object sequenceOfValues)
  {
    return _xqProc.sequenceToList(sequenceOfValues);
  }

  @Override
  public String valueToString(Object obj)
  {
    return _xqProc.valueToString(obj);
  }

  @Override
  public List<List<String>> getValueSets()
  {
     // Returns null, not an empty list, when no run configuration is set.
     return _config.getXqueryRunConfig() == null ? null : _config.getXqueryRunConfig().getValueSets();
  }
}
