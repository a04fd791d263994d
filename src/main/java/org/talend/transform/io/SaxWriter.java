/*
 * A ContentHandler that also carries a SaxWriterErrorHandler and treats attributes whose local
 * names start with the __osdt or __talend prefixes as internal.
 */
package org.talend.transform.io;

import org.xml.sax.ContentHandler;

public interface SaxWriter extends ContentHandler {

    String OSDT_ATTRIBUTE_PREFIX = "__osdt";

    String TALEND_ATTRIBUTE_PREFIX = "__talend";

    void setErrorHandler(SaxWriterErrorHandler handler);

    SaxWriterErrorHandler getErrorHandler();

    default boolean isInternalXmlAttribute(String localName) {
        if (localName.startsWith(OSDT_ATTRIBUTE_PREFIX) || localName.startsWith(TALEND_ATTRIBUTE_PREFIX)) {
            return true;
        }
        return false;
    }
}
