package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * A union: the element inside it chooses the alternative.
 */
public class UnionContext extends StateContext {

    /**
     * -1 until an alternative is chosen.
     */
    private int _alternativeIndex = -1;

    public UnionContext(Schema schema, SaxWriterState returnState) {
        // Started is true: a union opens with its own element.
        super(schema, returnState, true);
    }

    public int getAlternativeIndex() {
        return _alternativeIndex;
    }

    /**
     * Stored as given, with no range check against the union's alternatives.
     */
    public void setAlternativeIndex(int alternativeIndex) {
        _alternativeIndex = alternativeIndex;
    }
}
