/*
 * Collects an EDI element's values through a composite delegate and, on terminate, writes the
 * element separator followed by the composite string the delegate builds. startState forwards each
 * start event to the delegate, which adds a component to its tree by field type, and endState does
 * nothing. The delegate nulls its tree after building the value, so initialize must run again
 * before the delegate is reused.
 */
package org.talend.transform.io.edi.states;

import org.apache.avro.Schema.Field;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.MutableEdiDelimiters;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

public class EdiElementStateWriter extends EdiStateWriter {

    private EdiCompositeDelegate _compositeDelegate;

    public EdiElementStateWriter(EdiConfiguration config, MutableEdiDelimiters<?> delimiters, EdiResultHandler resultHandler) {
        this(config, delimiters, resultHandler, null);
    }

    public EdiElementStateWriter(EdiConfiguration config, MutableEdiDelimiters<?> delimiters, EdiResultHandler resultHandler,
            EdiCompositeDelegate compositeDelegate) {
        super(config, delimiters, resultHandler);
        _compositeDelegate = compositeDelegate;
        initialize();
    }

    public void setCompositeDelegate(EdiCompositeDelegate compositeDelegate) {
        this._compositeDelegate = compositeDelegate;
    }

    @Override
    public void initialize() {
        if (_compositeDelegate != null) {
            _compositeDelegate.initialize();
        }
    }

    public void terminate() throws Exception {
        String compositeValue = _compositeDelegate != null ? _compositeDelegate.getCompositeValue() : null;
        if (compositeValue != null) {
            // The separator goes before the value, so each element is prefixed by it; nothing is
            // written when the delegate has no components and returns null.
            _resultHandler.write(getDelimiter(SegmentState.ELEMENT));
            _resultHandler.write(compositeValue);
        }
    }

    @Override
    public void startState(Field field, SegmentState state, int sequenceNo) {
        _compositeDelegate.startState(field, state, sequenceNo);
    }

    @Override
    public void endState(Field field, SegmentState state, int sequenceNo) {
    }

    @Override
    public void writeValue(String value) {
        // Null and empty values are skipped, so the current component keeps a null value and adds
        // nothing to the output.
        if (value == null || value.isEmpty()) {
            return;
        } else {
            if (_compositeDelegate == null) {
                return;
            }
        }
        _compositeDelegate.writeValue(value);
    }
}
