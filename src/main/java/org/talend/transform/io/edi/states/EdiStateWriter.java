package org.talend.transform.io.edi.states;

import org.apache.avro.Schema.Field;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.MutableEdiDelimiters;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

/**
 * Generic EDI event writer.
 */
public abstract class EdiStateWriter {

    /** Input (AVRO) configuration. */
    private final EdiConfiguration _config;

    /** EDI delimiters. */
    private final MutableEdiDelimiters<?> _delimiters;

    /** The EDI result handler implementation (to get the output). */
    protected EdiResultHandler _resultHandler;

    /** Indicates the start sequence number. */
    protected static final int START_SEQNO = 1;

    public EdiStateWriter(EdiConfiguration config, MutableEdiDelimiters<?> delimiters, EdiResultHandler resultHandler) {
        this._config = config;
        this._delimiters = delimiters;
        this._resultHandler = resultHandler;
    }

    /**
     * Initializes EDI event writer.
     */
    public abstract void initialize();

    /**
     * This method is called at the beginning of a segment or an element.
     * 
     * @param field
     *            the Avro field corresponding to the segment or element
     * @param state
     *            the {@link SegmentState} state
     * @param sequenceNo
     *            the sequence number of the segment or element
     * @throws Exception
     */
    public abstract void startState(Field field, SegmentState state, int sequenceNo) throws Exception;

    /**
     * This method is called at the end of a segment or an element.
     * 
     * @param field
     *            the Avro field
     * @param state
     *            the {@link SegmentState} state
     * @param sequenceNo
     *            the sequence number of the segment or element
     * @throws Exception
     */
    public abstract void endState(Field field, SegmentState state, int sequenceNo) throws Exception;

    /**
     * This method is called to write a value inside a segment or element.
     * 
     * @param value
     *            the value to write
     * @throws Exception
     */
    public abstract void writeValue(String value) throws Exception;

    /**
     * Gets the delimiter separator corresponding to the specified state.
     *
     * @param state
     *            the state.
     * @return the 'char' delimiters separator.
     */
    protected char getDelimiter(SegmentState state) {
        // Zero means no delimiter; createDelimiters then adds nothing.
        if (_delimiters == null) {
            return 0;
        }
        switch (state) {
        case SEGMENT:
            return _delimiters.getSegmentTerminator();
        case ELEMENT:
            return _delimiters.getElementSeparator();
        case COMPONENT:
            return _delimiters.getComponentSeparator();
        default:
            return 0;
        }
    }

    /**
     * Sets the delimiter separator corresponding to the specified state.
     *
     * @param state
     *            the state.
     * @param value
     *            the delimiters separator.
     */
    protected void setDelimiter(SegmentState state, char value) {
        // States other than the three listed are ignored. Throws if the writer was created without
        // delimiters.
        switch (state) {
        case SEGMENT:
            _delimiters.setSegmentTerminator(value);
            break;
        case ELEMENT:
            _delimiters.setElementSeparator(value);
            break;
        case COMPONENT:
            _delimiters.setComponentSeparator(value);
            break;
        }
    }

    /**
     * Sets the repetition separator.
     *
     * @param value
     *            the separator.
     */
    protected void setRepetitionSeparator(char value) {
        _delimiters.setRepetitionSeparator(value);
    }

    /**
     * Obtains the repetition separator.
     *
     * @return the repetition separator.
     */
    protected char getRepetitionSeparator() {
        if (_delimiters == null) {
            return 0;
        }
        return _delimiters.getRepetitionSeparator();
    }

    /**
     * Builds delimiters separators.
     *
     * @param delimiter
     *            the delimiter separator to repeat.
     * @param delimiterCount
     *            the number of delimiter to create.
     * @return the delimiter separator value.
     */
    protected static String createDelimiters(char delimiter, int delimiterCount) {
        StringBuffer sb = new StringBuffer();
        // A zero delimiter produces an empty string, whatever the count.
        if (delimiter != 0) {
            for (int i = 0; i < delimiterCount; i++) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    public MutableEdiDelimiters<?> getMutableDelimiters() {
        return _delimiters;
    }

    public EdiConfiguration getEdiConfiguration() {
        return _config;
    }

}
