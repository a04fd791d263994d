/*
 * Wraps a Saxon Processor built on a professional configuration: compile stores one compiled
 * query, and run evaluates it over the SAX events a SourceXMLReader produces, sending results to a
 * ContentHandler. Calls must go compile, then run; run without a compiled query throws
 * XQueryRunException. The compiled executable is the only mutable state; compile is synchronized
 * but run reads it without locking and loads a fresh evaluator each time. Static helpers build the
 * configuration and compile against any Processor, and two conversion methods turn Saxon sequences
 * and values into Java lists and strings.
 */
package org.talend.transform.runtime.lib.xquery.saxon;

import com.saxonica.config.ProfessionalConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.ErrorListener;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.lib.Logger;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XQueryExecutable;
import net.sf.saxon.trace.TimingTraceListener;
import net.sf.saxon.trans.DynamicLoader;
import net.sf.saxon.trans.XPathException;

import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.runtime.common.CommonConstants;
import org.talend.transform.runtime.lib.xquery.XQueryCompileException;
import org.talend.transform.runtime.lib.xquery.XQueryProcessor;
import org.talend.transform.runtime.lib.xquery.XQueryRunException;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class SaxonProcessor implements XQueryProcessor
{
  private final Processor _proc;
  /**
   * Null until the first compile, which run checks for; each later compile replaces it.
   */
  private XQueryExecutable _exec;

  public SaxonProcessor()
  {
    this._proc = createProcessor();
  }

  @Override
  public synchronized void compile(String xquery)
    throws XQueryCompileException
  {
    compile(xquery, null);
  }

  @Override
  public synchronized void compile(String xquery, ErrorListener listener)
    throws XQueryCompileException
  {
    // If compiling fails, XQueryCompileException is thrown before the assignment, so the
    // previously compiled query stays in place.
    this._exec = compile(_proc, xquery, listener);
  }

  @Override
  public void run(SourceXMLReader reader, ContentHandler contentHandler)
    throws XQueryRunException
  {
    if (_exec == null)
    {
      throw new XQueryRunException("You must compile an XQuery before you can invoke this method");
    }
    try
    {
      // A new evaluator per run keeps each call's dynamic state separate while the compiled
      // executable is reused.
      XQueryEvaluator qe = _exec.load();
      PipelineConfiguration pipe = _proc.getUnderlyingConfiguration().makePipelineConfiguration();
      // The handler is installed on the reader, so parse pushes the input events into it together
      // with the evaluator and the target handler; the whole run happens inside parse.
      StreamingHandler streamingHandler = new StreamingHandler(pipe,qe,contentHandler);
      reader.setContentHandler(streamingHandler);
      reader.parse();
    }
    catch (SAXException | IOException e)
    {
      // Parse and I/O failures are both wrapped in XQueryRunException so callers see one failure
      // type.
      throw new XQueryRunException(e);
    }
  }

  public static Processor createProcessor()
  {
    ProfessionalConfiguration config = createConfig();
    return new Processor(config);
  }

  private static ProfessionalConfiguration createConfig()
  {
    ProfessionalConfiguration config = new ProfessionalConfiguration();
    ActivateSaxon.activate(config);

    // Keep line numbers on the processed nodes.
    config.setLineNumbering(true);

    // Each configuration gets its own name pool.
    config.setNamePool(new NamePool());

    // Set only when the property exists; Boolean.valueOf makes any value other than true, ignoring
    // case, turn eager evaluation off.
    if (System.getProperty(CommonConstants.XQUERY_EAGER_EVALUATION_PROPERTY) != null)
    {
      config.setBooleanProperty("http://saxon.sf.net/feature/eagerEvaluation", Boolean.valueOf(System.getProperty(CommonConstants.XQUERY_EAGER_EVALUATION_PROPERTY)));
    }

    // Only the presence of this property matters; its value is never read.
    if (System.getProperty(CommonConstants.XQUERY_TIMING_TRACE_PROPERTY) != null) {
      // TODO how to activate ?
      config.setConfigurationProperty("http://saxon.sf.net/feature/traceListener", new TimingTraceListener());
    }

    // Load classes from this class's loader first, then from the thread context class loader
    config.setDynamicLoader(new DynamicLoader()
    {
      @Override
      public Class<?> getClass(String className, net.sf.saxon.lib.Logger logger, ClassLoader loader)
        throws XPathException
      {
        // The loader argument Saxon passes is ignored; the anonymous class shares SaxonProcessor's
        // loader, which is tried first.
        Class<?> clazz = SaxonProcessor.loadClass(className, this.getClass().getClassLoader());
        if (clazz == null) {
          clazz = SaxonProcessor.loadClass(className, Thread.currentThread().getContextClassLoader());
        }
        // Null when neither loader can find the class.
        return clazz;
      }
    });
    return config;
  }

  public static XQueryExecutable compile(Processor proc, String xquery, ErrorListener listener)
  {
    try
    {
      XQueryCompiler comp = proc.newXQueryCompiler();
      // Without a listener the compiler keeps its default error reporting.
      if (listener != null)
      {
        comp.setErrorListener(listener);
      }
      return comp.compile(xquery);
    }
    catch (SaxonApiException e)
    {
      // Syntax and static errors surface as XQueryCompileException carrying the Saxon exception.
      throw new XQueryCompileException(e);
    }
  }

  @Override
  public List<Object> sequenceToList(Object sequenceOfValues)
  {
    List<Object> arrayList = new ArrayList<>();
    try
    {
      SequenceIterator it = null;
      if (sequenceOfValues instanceof Item)
      {
        it = ((Item) sequenceOfValues).iterate();
      }
      else if (sequenceOfValues instanceof Sequence)
      {
        it = ((Sequence) sequenceOfValues).iterate();
      }
      else 
      {
        // Anything that is neither an Item nor a Sequence, null included, is rejected here.
        throw new XQueryRunException("Unexpected object in sequenceToList: " + sequenceOfValues);
      }

      Object value;
      // The iterator returns null at the end, so an empty sequence yields an empty list.
      while ((value = it.next()) != null)
      {
        arrayList.add(value);
      }
      return arrayList;
    }
    catch (XPathException e)
    {
      throw new XQueryRunException(e);
    }
  }

  @Override
  public String valueToString(Object obj)
  {
    if (obj instanceof NodeInfo)
    {
      // Nodes give their XDM string value, the text content, rather than their toString form.
      return ((NodeInfo)obj).getStringValue();
    }

    // Null becomes the text "null"; other values use their own toString.
    return obj != null ? obj.toString() : "null";
  }
  
  /**
   * Weakened version of loadClass in Configuration,
   * It doesn't throw exception if the classloader is null or the class is not found, but rather return null.
   *
   */
  private static Class<?> loadClass(String className, ClassLoader loader) {
    // A null loader, such as a missing thread context loader, counts as not found so the caller
    // can fall back or return null.
    if (loader == null) {
      return null;
    }
    try {
      return loader.loadClass(className);
      
    } catch (ClassNotFoundException e) {
      
      return null;
    }
  }
}
