/*
 * A map scope, always opened started, with an element of its own, keeping its schema and return
 * state.
 */
package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * A map: its entries follow.
 */
public class MapContext extends StateContext {

    public MapContext(Schema schema, SaxWriterState returnState) {
        super(schema, returnState, true);
    }
}
