package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * One open scope of a writer: the schema it writes and the state to return to when it ends.
 */
public abstract class StateContext {

    private final Schema _schema;

    /**
     * The writer state resumed when this scope ends.
     */
    private final SaxWriterState _returnState;

    private final boolean _started;

    protected StateContext(Schema schema, SaxWriterState returnState, boolean started) {
        _schema = schema;
        _returnState = returnState;
        _started = started;
    }

    public Schema getSchema() {
        return _schema;
    }

    /**
     * @return false for a scope opened without an element of its own (an invisible field's record)
     */
    public boolean isStarted() {
        return _started;
    }

    public SaxWriterState getReturnState() {
        return _returnState;
    }

    @Override
    public String toString() {
        // For an unnamed schema Avro gives the type name, e.g. DimensionContext[array].
        return getClass().getSimpleName() + "[" + _schema.getName() + "]";
    }
}
