/*
 * Implements the XQuery processor factory with Saxon: each create call returns a new
 * SaxonProcessor that no caller shares.
 */
package org.talend.transform.runtime.lib.xquery.saxon;

import org.talend.transform.runtime.lib.xquery.XQueryProcessor;
import org.talend.transform.runtime.lib.xquery.XQueryProcessorFactory;

/**
 * Makes Saxon XQuery processors.
 */
public class SaxonProcessorFactory implements XQueryProcessorFactory {

    @Override
    public XQueryProcessor create() {
        return new SaxonProcessor();
    }
}
