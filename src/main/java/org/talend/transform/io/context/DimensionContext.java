package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * An array that is not a repeated field (an array of arrays, or a root array): each child element is an item.
 */
public class DimensionContext extends StateContext {

    public DimensionContext(Schema schema, SaxWriterState returnState) {
        // Started is true because this scope always opens with an element of its own.
        super(schema, returnState, true);
    }
}
