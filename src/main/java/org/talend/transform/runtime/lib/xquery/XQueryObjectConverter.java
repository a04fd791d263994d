package org.talend.transform.runtime.lib.xquery;

import java.util.List;

/**
 * Turns the values of an XQuery processor into Java values.
 */
public interface XQueryObjectConverter {

    /**
     * @return the items of a sequence (or of a single item)
     * @throws XQueryRunException
     *             when the object is not a value of the processor
     */
    List<Object> sequenceToList(Object sequenceOfValues);

    /**
     * @return the string value of a value, "null" for null
     */
    String valueToString(Object obj);
}
