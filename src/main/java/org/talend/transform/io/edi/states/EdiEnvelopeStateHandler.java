package org.talend.transform.io.edi.states;

import java.util.Stack;

import org.apache.avro.Schema.Field;
import org.apache.commons.lang.StringUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.config.EdiType;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiDelimiters;
import org.talend.transform.io.edi.states.EdiStates.ControlNumberGenerateFn;
import org.talend.transform.io.edi.states.EdiStates.EdiSegment;
import org.talend.transform.io.edi.states.EdiStates.EnvelopeState;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

/**
 * Keeps the envelopes (interchange, group, transaction or message) open while an EDI text is
 * written, and fills what the map cannot know:
 * <ul>
 * <li>control numbers: the interchange takes the next file sequence number
 * ({@link EdiStateWriters#getFileSequenceNumber()}), a group its interchange number times 100 plus
 * its index ({@link EdiStateWriters.GroupGenerateControlFn}), a transaction its index in its
 * group (or interchange); the trailer repeats the header's number. The interchange and
 * transaction numbers get leading zeros up to the minimum length of their element (ISA13 is 9
 * digits, ST02 at least 4);</li>
 * <li>counts in trailers: the segments of a transaction, header and trailer included; the
 * transactions of a group; the groups of an interchange, or its messages when it has no
 * group;</li>
 * <li>the X12 repetition separator (ISA11) and component separator (ISA16) from the delimiters,
 * and the EDIFACT UNA service string advice before UNB when the configuration asks for it.</li>
 * </ul>
 * These values replace whatever the map gives for those elements. A header closes the envelopes
 * of its level or below that are still open, a trailer those below its level, and the end of the
 * text all of them: each one closed so gets its trailer written.
 */
public class EdiEnvelopeStateHandler {

    private static final ControlNumberGenerateFn GROUP_CONTROL_FN = new EdiStateWriters.GroupGenerateControlFn();

    /**
     * Transaction control numbers are the transaction's index in its parent envelope, zero padded
     * later. For example, the third transaction of a group gets "3", which becomes "0003" for a
     * 4-character ST02.
     */
    private static final ControlNumberGenerateFn TRANSACTION_CONTROL_FN = new ControlNumberGenerateFn(true) {

        @Override
        public String generate(String controlNumber, int count) {
            return String.valueOf(count);
        }
    };

    private static final int TRANSACTION_LEVEL = 2;

    /**
     * An open envelope.
     */
    private static class Envelope {

        private final EnvelopeState _header;

        private String _controlNumber;

        /** True when the control number gets leading zeros up to the minimum length of its element. */
        private final boolean _zeroPadded;

        /** Segments of a transaction; transactions of a group; groups (or messages) of an interchange. */
        private int _count;

        private Envelope(EnvelopeState header, String controlNumber, boolean zeroPadded) {
            _header = header;
            _controlNumber = controlNumber;
            _zeroPadded = zeroPadded;
            // A transaction starts at 1 so that its header segment is counted. Its trailer adds
            // one more, either here when the map writes it or in closeEnvelopes.
            _count = header.getLevel() == TRANSACTION_LEVEL ? 1 : 0;
        }
    }

    private final EdiStateWriters _writers;

    private final Stack<Envelope> _envelopes = new Stack<Envelope>();

    public EdiEnvelopeStateHandler(EdiStateWriters writers) {
        _writers = writers;
    }

    /**
     * Counts a segment that is no envelope in its transaction.
     */
    public void handleGenericSegment() {
        if (!_envelopes.isEmpty() && _envelopes.peek()._header.getLevel() == TRANSACTION_LEVEL) {
            _envelopes.peek()._count++;
        }
    }

    public void handleEnvelopeSegment(EnvelopeState state, EdiSegment segment, Field field, boolean isStart)
            throws Exception {
        if (!isStart) {
            // When the map's own trailer ends, the envelope is popped without writing a trailer,
            // because the map already wrote one.
            if (!state.isHeader() && !_envelopes.isEmpty() && _envelopes.peek()._header.getLevel() == state.getLevel()) {
                _envelopes.pop();
            }
            return;
        }
        if (!state.isHeader()) {
            // A trailer closes only the deeper envelopes and keeps its own open, so its elements
            // can still take the count and control number.
            closeEnvelopes(state.getLevel() + 1);
            if (state.getLevel() == TRANSACTION_LEVEL) {
                handleGenericSegment();
            }
            return;
        }
        // A header closes open envelopes of its own level as well, so a new transaction header
        // first writes the previous transaction's trailer.
        closeEnvelopes(state.getLevel());
        Envelope parent = _envelopes.isEmpty() ? null : _envelopes.peek();
        if (parent != null) {
            // The parent counts the child before the index is read, so the first child gets index
            // 1.
            parent._count++;
        }
        String parentNumber = parent == null ? "0" : parent._controlNumber; //$NON-NLS-1$
        int index = parent == null ? 1 : parent._count;
        if (state == EnvelopeState.INTERCHANGE_HEADER) {
            if (getEdiType() == EdiType.EDIFACT && getConfiguration().isIncludeUna()) {
                // This runs before the segment writer writes the UNB tag, so UNA comes first in
                // the output.
                writeUna();
            }
            // Each interchange header takes a new number from the file sequence.
            _envelopes.push(new Envelope(state, String.valueOf(EdiStateWriters.getFileSequenceNumber()), true));
        } else {
            ControlNumberGenerateFn fn = state == EnvelopeState.GROUP_HEADER ? GROUP_CONTROL_FN : TRANSACTION_CONTROL_FN;
            _envelopes.push(new Envelope(state, fn.generate(parentNumber, index), fn.isZeroPadded()));
        }
    }

    /**
     * @param value the value the map gives, null when it gives none
     * @return true when the element's value was written here
     */
    public boolean handleEnvelopeSegmentElement(Field field, EdiSegment segment, int seqNo, String value)
            throws Exception {
        EnvelopeState state = _writers.identifyEnvelopeState(segment);
        Envelope envelope = _envelopes.isEmpty() ? null : _envelopes.peek();
        // Only elements of the innermost open envelope's segment are computed. All other elements
        // keep the map's value.
        if (envelope == null || envelope._header.getLevel() != state.getLevel()) {
            return false;
        }
        EdiDelimiters delimiters = _writers.getMutableDelimiters();
        String computed;
        if (seqNo == state.getControlSeqNo(getEdiType())) {
            if (state.isHeader() && envelope._zeroPadded) {
                // The padded number is stored back, so the trailer repeats it. For example, "42"
                // with a minimum length of 9 becomes "000000042".
                envelope._controlNumber = StringUtils.leftPad(envelope._controlNumber,
                        AvroSchemaUtils.getMinLength(AvroSchemaUtils.getInnerSchema(field.schema())), '0');
            }
            computed = envelope._controlNumber;
        } else if (!state.isHeader() && seqNo == 1) {
            // Element 1 of a trailer is the count.
            computed = String.valueOf(envelope._count);
        } else if (state == EnvelopeState.INTERCHANGE_HEADER && getEdiType() == EdiType.X12 && seqNo == 11) {
            computed = String.valueOf(delimiters.getRepetitionSeparator());
        } else if (state == EnvelopeState.INTERCHANGE_HEADER && getEdiType() == EdiType.X12 && seqNo == 16) {
            computed = String.valueOf(delimiters.getComponentSeparator());
        } else {
            return false;
        }
        _writers.getWriter(SegmentState.ELEMENT).writeValue(computed);
        return true;
    }

    /**
     * Writes the trailers of the envelopes still open.
     */
    public void endEnvelopes() throws Exception {
        closeEnvelopes(0);
    }

    private void closeEnvelopes(int level) throws Exception {
        while (!_envelopes.isEmpty() && _envelopes.peek()._header.getLevel() >= level) {
            Envelope envelope = _envelopes.pop();
            EnvelopeState trailer = envelope._header.getTrailer();
            // A trailer written here counts itself. For example, a header, 3 segments and the
            // trailer give a count of 1 + 3 + 1 = 5.
            if (trailer.getLevel() == TRANSACTION_LEVEL) {
                envelope._count++;
            }
            char separator = _writers.getMutableDelimiters().getElementSeparator();
            // A generated trailer holds only two elements: the count, then the control number.
            _writers._resultHandler.write(trailer.getTag(getEdiType()) + separator + envelope._count + separator
                    + envelope._controlNumber);
            _writers._resultHandler.endSegment();
        }
    }

    /**
     * Writes UNA: component separator, element separator, decimal mark, release character,
     * repetition separator, then the segment terminator.
     */
    private void writeUna() throws Exception {
        EdiDelimiters delimiters = _writers.getMutableDelimiters();
        _writers._resultHandler.write(new StringBuilder("UNA").append(delimiters.getComponentSeparator()) //$NON-NLS-1$
                .append(delimiters.getElementSeparator()).append(getConfiguration().getDecimalChar())
                .append(getConfiguration().getReleaseChar()).append(delimiters.getRepetitionSeparator()).toString());
        _writers._resultHandler.endSegment();
    }

    private EdiConfiguration getConfiguration() {
        return _writers.getEdiConfiguration();
    }

    private EdiType getEdiType() {
        return getConfiguration().getEdiType();
    }
}
