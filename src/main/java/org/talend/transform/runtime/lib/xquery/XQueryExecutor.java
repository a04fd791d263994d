package org.talend.transform.runtime.lib.xquery;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.runtime.common.MapExecutionException;
import org.xml.sax.ContentHandler;

/**
 * Executes XQuery map based on configuration provided.
 * It provides two execution call forms: one provides a
 * ContentHandler for user to read the output, the other provide an
 * {@link InputStream} that all results are placed on.
 *
 */
public interface XQueryExecutor extends XQueryObjectConverter
{
  /**
   * Executes the XQuery map.  The
   * stream should be closed outside of this method call.
   *
   * @param reader the reader of the input XML data
   * @param writer the content handler to write the result of the execution to
   */
  void execute(SourceXMLReader reader, ContentHandler writer);

  /**
   * This StreamCallback should be used for all executeToStream calls to ensure consistent
   * generation of streams and that exceptions are properly caught.
   */
  interface StreamCallback
  {
    /** Called once when the stream is starting to generate, before getWriter is called. */
    void starting();

    /**
     * Return a ContentHandler on the given OutputStream where the converter can write it's XML data.
     * @param out
     * @return the new ContentHandler
     */
    ContentHandler getWriter(OutputStream out);

    /**
     * Called to indicate no more XML data will be written to the stream.  This can be used
     * by the the containing class to close the associated stream.
     *
     * @throws MapExecutionException if an exception occurs trying to close the stream, indicating that the stream is not valid
     */
    void done() throws MapExecutionException;

    /**
     * If an exception during processing occurs, this method will be called, once, before done is called.  This
     * allows the user to decide based on policy if an exception should consume all the rest of the records, or to throw
     * the exception during the execution of the query.
     *
     * @param e
     */
    void setException(Exception e);
  }

  /**
   * Asynchronously will transform the incoming stream to an outgoing stream to which the
   * writer can be written to.  Exceptions raised during the execution are delivered to the
   * callback's setException.  If the callback's done() method throws a MapExecutionException,
   * it is translated to an IOException.
   * @throws IOException 
   */
  InputStream executeToStream(SourceXMLReader reader, StreamCallback callback) throws IOException;

  /**
   * Returns a nullable list of value sets where each element is a String array of available runtime values.
   */
  List<List<String>> getValueSets();
}
