package org.talend.transform.runtime.lib.xquery;

/**
 * Makes XQuery processors.
 */
public interface XQueryProcessorFactory {

    /**
     * @return a new processor
     */
    XQueryProcessor create();
}
