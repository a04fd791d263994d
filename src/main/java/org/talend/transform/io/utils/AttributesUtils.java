package org.talend.transform.io.utils;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;

/**
 * Helpers on SAX attributes.
 */
public final class AttributesUtils {

    private AttributesUtils() {
    }

    /**
     * @return true when the attributes hold xsi:nil="true" (or "1")
     */
    public static boolean hasNilAttribute(Attributes atts) {
        if (atts == null) {
            return false;
        }
        String nil = atts.getValue(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "nil");
        return "true".equals(nil) || "1".equals(nil);
    }
}
