/*
 * Builds one Saxon-backed processor factory the first time it is needed, under the class lock, and
 * asks it for a processor on each create call.
 */
package org.talend.transform.runtime.lib.xquery;

import org.talend.transform.runtime.lib.xquery.saxon.SaxonProcessorFactory;

public class XQueryProcessorProvider
{
  private static XQueryProcessorFactory _factory;

  private synchronized static XQueryProcessorFactory getFactory()
  {
    if (_factory == null)
    {
      _factory = new SaxonProcessorFactory();
    }
    return _factory;
  }

  public synchronized static XQueryProcessor create()
  {
    return getFactory().create();
  }
}
