/*
 * A primitive scope, always opened started, keeping the schema and the writer state to return to.
 */
package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * A primitive value: its text follows.
 */
public class PrimitiveContext extends StateContext {

    public PrimitiveContext(Schema schema, SaxWriterState returnState) {
        super(schema, returnState, true);
    }
}
