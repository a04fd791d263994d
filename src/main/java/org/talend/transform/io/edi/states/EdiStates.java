package org.talend.transform.io.edi.states;

import org.talend.transform.io.config.EdiType;

/**
 * The states and segment descriptions the EDI state writers work with.
 */
public final class EdiStates {

    private EdiStates() {
    }

    /**
     * Where the writing stands: in a loop (segment group), a segment, an element or a component
     * of a composite element.
     */
    public enum SegmentState {
        START, LOOP, SEGMENT, ELEMENT, COMPONENT, END;

        /**
         * @return the state of the fields nested in a field of the given state; a component nests
         *         components
         */
        public static SegmentState getInnerState(SegmentState state) {
            // START and LOOP both nest segments, and END nests nothing but END.
            switch (state) {
            case START:
            case LOOP:
                return SEGMENT;
            case SEGMENT:
                return ELEMENT;
            case ELEMENT:
            case COMPONENT:
                return COMPONENT;
            default:
                return END;
            }
        }

        /**
         * @return the state of the field that encloses a field of the given state
         */
        public static SegmentState getOuterState(SegmentState state) {
            // LOOP, START and END all resolve to START, so walking outward always ends there.
            switch (state) {
            case COMPONENT:
                return ELEMENT;
            case ELEMENT:
                return SEGMENT;
            case SEGMENT:
                return LOOP;
            default:
                return START;
            }
        }
    }

    /**
     * The envelope segments, with their X12 and EDIFACT tags, their level (interchange 0, group
     * 1, transaction or message 2) and the position of the control number they carry. A trailer
     * carries the count of what it closes at position 1 and the control number at position 2.
     */
    public enum EnvelopeState {
        /**
         * The constants must stay in header and trailer pairs in this order, because getTrailer
         * relies on their positions. Each row gives the X12 tag, the EDIFACT tag, the level, the
         * header flag, and the control number position for X12 and then for EDIFACT. For example,
         * ISA holds the control number at 13 and UNB at 5.
         */
        INTERCHANGE_HEADER("ISA", "UNB", 0, true, 13, 5), //$NON-NLS-1$ //$NON-NLS-2$
        INTERCHANGE_TRAILER("IEA", "UNZ", 0, false, 2, 2), //$NON-NLS-1$ //$NON-NLS-2$
        GROUP_HEADER("GS", "UNG", 1, true, 6, 5), //$NON-NLS-1$ //$NON-NLS-2$
        GROUP_TRAILER("GE", "UNE", 1, false, 2, 2), //$NON-NLS-1$ //$NON-NLS-2$
        TRANSACTION_HEADER("ST", "UNH", 2, true, 2, 1), //$NON-NLS-1$ //$NON-NLS-2$
        TRANSACTION_TRAILER("SE", "UNT", 2, false, 2, 2); //$NON-NLS-1$ //$NON-NLS-2$

        private final String _x12Tag;

        private final String _edifactTag;

        private final int _level;

        private final boolean _header;

        private final int _x12ControlSeqNo;

        private final int _edifactControlSeqNo;

        private EnvelopeState(String x12Tag, String edifactTag, int level, boolean header, int x12ControlSeqNo,
                int edifactControlSeqNo) {
            _x12Tag = x12Tag;
            _edifactTag = edifactTag;
            _level = level;
            _header = header;
            _x12ControlSeqNo = x12ControlSeqNo;
            _edifactControlSeqNo = edifactControlSeqNo;
        }

        /**
         * @return the envelope state of a segment, null for a segment that is no envelope
         */
        public static EnvelopeState identifyEnvelopeState(EdiSegment segment, EdiType type) {
            for (EnvelopeState state : values()) {
                // The first state in declaration order whose tag equals the segment name wins. A
                // null segment name matches none.
                if (state.getTag(type).equals(segment.getSegmentInfo()._name)) {
                    return state;
                }
            }
            return null;
        }

        public String getTag(EdiType type) {
            // Any type other than EDIFACT, null included, takes the X12 tag. getControlSeqNo
            // follows the same rule.
            return type == EdiType.EDIFACT ? _edifactTag : _x12Tag;
        }

        public int getLevel() {
            return _level;
        }

        public boolean isHeader() {
            return _header;
        }

        public int getControlSeqNo(EdiType type) {
            return type == EdiType.EDIFACT ? _edifactControlSeqNo : _x12ControlSeqNo;
        }

        /**
         * @return the trailer of the envelope a header opens (headers and trailers alternate)
         */
        public EnvelopeState getTrailer() {
            // Headers sit at even ordinals, each with its trailer right after it, so setting the
            // low bit gives the trailer. For example, GROUP_HEADER at ordinal 2 becomes 3, which
            // is GROUP_TRAILER. Called on a trailer, it returns that same trailer.
            return values()[ordinal() | 1];
        }
    }

    /**
     * Names a segment.
     */
    public static class SegmentInfo {

        /** The segment tag, e.g. "ISA". */
        public final String _name;

        public SegmentInfo(String name) {
            _name = name;
        }
    }

    /**
     * A segment about to be written or just written.
     */
    public static class EdiSegment {

        private final SegmentInfo _segmentInfo;

        public EdiSegment(SegmentInfo segmentInfo) {
            _segmentInfo = segmentInfo;
        }

        public SegmentInfo getSegmentInfo() {
            return _segmentInfo;
        }
    }

    /**
     * Makes the control number of an envelope from the control number of the envelope enclosing
     * it and the count of envelopes opened in that one so far.
     */
    public abstract static class ControlNumberGenerateFn {

        private final boolean _zeroPadded;

        /**
         * @param zeroPadded true when the number is written with leading zeros up to the minimum
         *            length of the element that holds it
         */
        public ControlNumberGenerateFn(boolean zeroPadded) {
            _zeroPadded = zeroPadded;
        }

        public boolean isZeroPadded() {
            return _zeroPadded;
        }

        public abstract String generate(String controlNumber, int count);
    }
}
