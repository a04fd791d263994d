package org.talend.transform.io.edi.states;

import org.apache.avro.Schema.Field;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.states.EdiStates.EdiSegment;
import org.talend.transform.io.edi.states.EdiStates.EnvelopeState;
import org.talend.transform.io.edi.states.EdiStates.SegmentInfo;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

/**
 * The state writers of the EDI standard the configuration names, X12 or EDIFACT: a segment is
 * named by the tag its field gives (see {@link EdiSegmentStateWriter#getTag}), and its envelope
 * role by the standard's tags (see {@link EnvelopeState}). The configuration also serves as the
 * delimiters, so that the result handler ends segments with the terminator the writers use.
 */
public class EdiStandardStateWriters extends EdiStateWriters {

    private EdiElementStateWriter _elementWriter;

    private EdiSegmentStateWriter _segmentWriter;

    public EdiStandardStateWriters(EdiConfiguration config) {
        // The configuration object serves both as the configuration and as the mutable delimiters.
        super(config, config);
    }

    @Override
    public void initialize(EdiResultHandler handler) {
        super.initialize(handler);
        EdiConfiguration config = getEdiConfiguration();
        // The same element writer is shared with the segment writer, so the end of a segment
        // flushes the elements collected for it.
        _elementWriter = new EdiElementStateWriter(config, config, handler,
                new EdiStandardCompositeDelegate(config, config, handler));
        _segmentWriter = new EdiSegmentStateWriter(config, config, handler, _elementWriter);
    }

    /**
     * @return the segment writer, the element writer for elements and components (the composite
     *         delegate places them by state), null for loops
     */
    @Override
    public EdiStateWriter getWriter(SegmentState state) {
        switch (state) {
        case SEGMENT:
            return _segmentWriter;
        case ELEMENT:
        case COMPONENT:
            return _elementWriter;
        default:
            // START, LOOP and END states get no writer, so starting them only updates the stack.
            return null;
        }
    }

    @Override
    protected EdiSegment identifySegment(Field field) {
        return new EdiSegment(new SegmentInfo(EdiSegmentStateWriter.getTag(field)));
    }

    @Override
    protected EnvelopeState identifyEnvelopeState(EdiSegment segment) {
        return EnvelopeState.identifyEnvelopeState(segment, getEdiConfiguration().getEdiType());
    }

    @Override
    protected boolean isEnvelopeSegment(EdiSegment segment) {
        // A null segment, set before any segment has started, is never treated as an envelope.
        return segment != null && identifyEnvelopeState(segment) != null;
    }
}
