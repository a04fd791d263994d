package org.talend.transform.io.edi.states;

import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.MutableEdiDelimiters;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

/**
 * Writes a segment: its tag when it starts; when it ends, the elements that the element writer
 * collected and the segment terminator. The element writer is then ready for the next segment.
 */
public class EdiSegmentStateWriter extends EdiStateWriter {

    private final EdiElementStateWriter _elementWriter;

    public EdiSegmentStateWriter(EdiConfiguration config, MutableEdiDelimiters<?> delimiters, EdiResultHandler resultHandler,
            EdiElementStateWriter elementWriter) {
        super(config, delimiters, resultHandler);
        _elementWriter = elementWriter;
    }

    /**
     * @return the tag of the segment a field holds: the field's original name
     */
    public static String getTag(Field field) {
        return AvroSchemaUtils.getOriginalName(field);
    }

    @Override
    public void initialize() {
        // The element writer is reset, so that no composite from a previous segment carries over.
        _elementWriter.initialize();
    }

    @Override
    public void startState(Field field, SegmentState state, int sequenceNo) throws Exception {
        // Only the tag is written at the start. The elements follow when the segment ends.
        _resultHandler.write(getTag(field));
    }

    @Override
    public void endState(Field field, SegmentState state, int sequenceNo) throws Exception {
        // The elements are flushed before endSegment, so they come ahead of the segment
        // terminator.
        _elementWriter.terminate();
        _resultHandler.endSegment();
        // the composite tree is used up by terminate
        initialize();
    }

    /**
     * A segment has no value of its own.
     */
    @Override
    public void writeValue(String value) {
    }
}
