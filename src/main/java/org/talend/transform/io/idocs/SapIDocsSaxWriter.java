package org.talend.transform.io.idocs;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.runtime.common.CommonTypes;

/**
 * SAX writer implementation that generates SAP IDocs segments.
 */
@SuppressWarnings("nls")
public class SapIDocsSaxWriter extends AbstractSaxWriter {

    /**
     * Debug messages are built only when debug logging is on, so the string building costs nothing
     * otherwise.
     */
    private static final Logger _log = LoggerFactory.getLogger(SapIDocsSaxWriter.class);

    /**
     * Converts the semi-structured format of the IDOC to the 'flat' format of the actual wire format.
     */
    private final SapIDocsOutputHandler _writer;

    /**
     * IDoc definition built from the schema and the rep configuration.
     */
    private final SapIDocsIDoc _idoc;

    /**
     * Control record of the current IDOC
     */
    private final SapIDocsControlSegment _controlSegment;

    /**
     * Buffer for the data segment currently written
     */
    private final SapIDocsDataSegment _dataSegment;

    /**
     * The number of the current IDOC
     */
    private int _docnum;

    /**
     * The segment number which is a sequence larger 0 containing the index of a segment within the generated IDoc.
     */
    private int _segnum;

    /**
     * The current writing state
     */
    private State _state = State.NO_SEGMENT;

    /**
     * Hierarchy of parent segment numbers and levels of the current IDOC.
     */
    private final Stack<SegmentLevel> _levelStack;

    /**
     * Records currently open, used to find out whether the parent record is repeatable
     */
    private final Stack<DMRecordNode> _dmRecordNodes;

    /**
     * This tells us that we are starting a new loop which means we probably need to consider
     * starting a hierarchy.
     */
    private boolean _loopStarted;

    /**
     * Temporary store for value
     */
    private final CharArrayWriter _dataBuffer;

    /**
     * Instant when writing to output is started
     */
    private long _startTime;

    /**
     * Creates a new instance of this writer.
     *
     * @param outputHandler The target to send the generated output
     * @param config job configuration from rep file
     * @param props job configuration
     */
    private SapIDocsSaxWriter(Schema schema, SapIDocsOutputHandler outputHandler, SapIDocsConfiguration config, Map<String, Object> props) {
        super(schema);
        this._writer = outputHandler;

        this._idoc = new SapIDocsIDoc(schema, config);
        SapIDocsEnvironment environment = new SapIDocsEnvironment(props);

        this._controlSegment = new SapIDocsControlSegment(_idoc, environment);
        this._dataSegment = new SapIDocsDataSegment(_idoc, environment);
        this._levelStack = new Stack<>();
        this._dmRecordNodes = new Stack<>();
        this._dataBuffer = new CharArrayWriter();
    }

    /**
     *
     * @param schema Writing the data from this record
     * @param writer Target
     * @param config job configuration from rep file
     * @param props job configuration from execution
     */
    public SapIDocsSaxWriter(Schema schema, Writer writer, SapIDocsConfiguration config, Map<String, Object> props) {
        this(schema, new SapIDocsOutputHandler(writer, config), config, props);
    }

    /**
     *
     * @param schema Writing the data from this record
     * @param outputStream Target
     * @param config job configuration from rep file
     * @param props job configuration from execution
     */
    public SapIDocsSaxWriter(Schema schema, OutputStream outputStream, SapIDocsConfiguration config, Map<String, Object> props) {
        this(schema, new SapIDocsOutputHandler(outputStream, config), config, props);
    }

    @Override
    public void startWriter() {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" started").toString());
        }
        _startTime = System.currentTimeMillis();
    }

    /**
     * Opens a record. A control segment starts a new IDoc and resets numbering. A data segment
     * gets its number, parent and level. A loop record only flags that the next segment may open a
     * new hierarchy.
     */
    @Override
    public void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        
        String elemName = null;
        boolean isRepeatable = false;

        // A null parent or a parent without a field means the root record, which is treated as
        // repeatable. The inner null check can never be true here, so the else branch always runs.
        if (parentInfo != null && parentInfo.getField() != null) {
            if (parentInfo.getField() == null) {
                elemName = AvroSchemaUtils.getOriginalName(schema);
            } else {
                elemName = AvroSchemaUtils.getOriginalName(parentInfo.getField());
                isRepeatable = AvroSchemaUtils.isArray(parentInfo.getField().schema());
            }
        } else {
            elemName = AvroSchemaUtils.getOriginalName(schema);
            isRepeatable = true;
        }

        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Start element ").append(elemName).toString());
        }

        // The parent node is read before this record is pushed. The level rule below needs the
        // enclosing record's repeatability.
        DMRecordNode parentRecordNode = _dmRecordNodes.isEmpty() ? null : _dmRecordNodes.peek();
        _dmRecordNodes.push(new DMRecordNode(elemName, isRepeatable));

        if (_idoc.isSegment(schema)) {
            if (_controlSegment.is(schema)) {
                // Each control segment begins a new IDoc. Segment numbers restart at 1 and the
                // hierarchy restarts at a root entry with parent 0 and level 2.
                _segnum = 0;
                _levelStack.clear();
                _docnum = _idoc.getAndIncrementDocnum();
                _levelStack.push(new SegmentLevel(0, 2));
                _controlSegment.reset(_docnum);
                _state = State.CONTROL_HEADER;
            } else {
                // A data segment that arrives before any control segment still needs a root entry,
                // or the peek below would throw EmptyStackException.
                if (_levelStack.isEmpty()) {
                    _levelStack.push(new SegmentLevel(0, 2));
                }

                SegmentLevel parentLevel = _levelStack.peek();
                int level = parentLevel._hlevel;

                // Only children of the root entry get a computed level. Right after a loop starts,
                // the enclosing record's repeatability decides the level, otherwise this record's
                // own does. Repeatable gives 2 and single gives 1. Deeper entries keep their
                // stored level.
                if (level == 2) {
                    // Compute the level for the segment based on whether we are in
                    // a loop or not
                    level = (_loopStarted ? parentRecordNode._isRepeatable : isRepeatable) ? 2 : 1;
                }

                // The segment number is pre-incremented, so the first data segment of an IDoc gets
                // 1. Its parent is the segment number of the innermost open hierarchy entry.
                _dataSegment.reset(elemName, _dataSegment.getNativeName(schema), _docnum, ++_segnum, parentLevel._psgnum, level);

                // The first segment inside a loop becomes the parent of later segments in that
                // loop. For example, if it is segment 5 under a level 2 entry, entry (5, 3) is
                // pushed. The flag is cleared so siblings do not push again.
                if (_loopStarted) {
                    // We have started a new hierarchy - push an entry using the current segnum and
                    // the level below what we just determined
                    _levelStack.push(new SegmentLevel(_segnum, parentLevel._hlevel + 1));
                    _loopStarted = false;
                }
                _state = State.DATA_HEADER;
            }
        } else if (_idoc.isLoop(schema)) {
            // A loop whose first child is a loop: the enclosing loop gets the current entry, so
            // that every loop end has an entry to pop.
            if (_loopStarted) {
                _levelStack.push(_levelStack.peek());
            }
            _loopStarted = true;
        } else if (parentInfo != null) {
            throw new SaxWriterException(Messages.getMessage("SapIDocsSaxWriter.NotAValidIdoc", _idoc.getIdoctyp()), this);
        }
    }

    /**
     * Segments are written when they end, because their fields arrive through endPrimitive in
     * between. After the control record, the state moves to DATA_HEADER until the next control
     * segment.
     */
    @Override
    public void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {

        DMRecordNode dmRecordNode = _dmRecordNodes.pop();
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("End element ").append(dmRecordNode._name).toString());
        }

        try {
            if (_idoc.isSegment(schema)) {
                switch (_state) {
                case CONTROL_HEADER:
                    _controlSegment.write(_writer);
                    _state = State.DATA_HEADER;
                    break;
                case DATA_HEADER:
                    _dataSegment.write(_writer);
                    break;
                default:
                    break;
                }
            } else if (_idoc.isLoop(schema)) {
                // Closing a loop drops the hierarchy entry that it pushed, so later segments
                // attach to the outer parent again; a loop with no segment pushed none.
                if (_loopStarted) {
                    _loopStarted = false;
                } else {
                    _levelStack.pop();
                }
            }
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("SapIDocsSaxWriter.IOException"), this, e);
        }
    }

    @Override
    public void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    /**
     * Characters collected by writePrimitive are routed by state. Before any segment they go
     * straight to the output, otherwise into the current segment buffer. The buffer is reset even
     * on NO_SEGMENT, so values never run together.
     */
    @Override
    public void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        Schema.Field field = parentInfo.getField();
        String elemName = AvroSchemaUtils.getOriginalName(field);
        String value = _dataBuffer.toString();

        switch (_state) {
        case NO_SEGMENT:
            writeRawValue(value);
            break;
        case CONTROL_HEADER:
            setValue(_controlSegment, elemName, schema, value);
            break;
        case DATA_HEADER:
            setValue(_dataSegment, elemName, schema, value);
            break;
        default:
            break;
        }

        _dataBuffer.reset();
    }

    private void writeRawValue(String value) {
        try {
            _writer.write(value);
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("SapIDocsSaxWriter.IOException"), this, e);
        }
    }

    @Override
    public void writePrimitive(Schema schema, char[] chars, int start, int len, SaxWriterEventInfo.ParentInfo parentInfo) {
        _dataBuffer.write(chars, start, len);
    }

    @Override
    public void endWriter() {
        long endTime = System.currentTimeMillis();
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" end. Duration ").append(endTime - _startTime).append("ms").toString());
        }

        try {
            _writer.close();
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("SapIDocsSaxWriter.IOException"), this, e);
        }
    }

    /**
     * Field positions and segment numbering depend on event order, so reordered fields would give
     * wrong offsets.
     */
    @Override
    public boolean acceptsOutOfOrderFields() {
        // Can only accept a handling of items in the IDOC in the correct order
        return false;
    }

    /**
     * Copies one field from the current record into the SapIDocsSegment buffer
     */
    private void setValue(SapIDocsSegment segment, String elemName, Schema elemSchema, String value) {
        // Fields unknown to the segment definition are skipped with warning 1600 rather than
        // failing the write.
        int pos = _idoc.getPosition(segment.getElemName(), elemName);
        if (pos == -1) {
            signalWarning(
                    1600,
                    Messages.getMessage("SapIDocsSaxWriter.UnknownField", elemName, segment.getElemName()));
            return;
        }

        int type = CommonTypes.toDataType(elemSchema);
        int maxSize = AvroSchemaUtils.getMaxLength(elemSchema);
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Set element ").append(getCurrentLocation())
                    .append(" (").append(CommonTypes.typeToXsdType(type)).append("[").append(maxSize).append("])")
                    .append(" to value '").append(value).append("', at position ").append(pos).toString());
        }

        // The type code picks the fixed-width encoder. Codes 10 to 17 are numeric, 22 decimal, 31
        // date, 32 time and 3 raw. Any non-zero result from the encoder becomes a warning, so
        // writing continues.
        int convertError = SapIDocsSegment.OK;
        if (type >= 10 && type <= 17) {
            convertError = segment.setNUMC(value, pos, maxSize);
        } else if (type == CommonTypes.DECIMAL) {
            convertError = segment.setDEC(value, pos, maxSize);
        } else if (type == CommonTypes.DATE) {
            convertError = segment.setDATS(value, pos, maxSize);
        } else if (type == CommonTypes.TIME) {
            convertError = segment.setTIMS(value, pos, maxSize);
        } else if (type == CommonTypes.RAW) {
            convertError = segment.setRAW(value, pos, maxSize);
        } else {
            // Any other type is written as character data
            convertError = segment.setCHAR(value, pos, maxSize);
        }

        if (convertError == SapIDocsSegment.OK) {
            return;
        }

        String message = Messages.getMessage("SapIDocsSaxWriter.ConversionError", value, elemName, segment.getElemName());

        switch (convertError) {
        case SapIDocsSegment.OK:
            break;
        case SapIDocsSegment.TRUNCATED:
            signalWarning(1601, message);
            break;
        case SapIDocsSegment.INVALID_DATS:
            signalWarning(1603, message);
            break;
        case SapIDocsSegment.INVALID_TIMS:
            signalWarning(1604, message);
            break;
        default:
            signalWarning(1602, message);
        }
    }

    /**
     * One entry per open record. It holds the name for end logging and whether the record repeats,
     * which feeds the level rule.
     */
    private static class DMRecordNode {
        private final String _name;
        private final boolean _isRepeatable;

        public DMRecordNode(String name, boolean repeatable) {
            this._name = name;
            this._isRepeatable = repeatable;
        }

        @Override
        public String toString() {
            return new StringBuilder("DMNode [").append("_name=").append(_name).append(", _isRepeatable=").append(_isRepeatable)
                    .append("]").toString();
        }
    }

    /**
     * A hierarchy entry: the parent segment number and the level given to children of a root
     * entry.
     */
    private static class SegmentLevel {
        private final int _psgnum;
        private final int _hlevel;

        public SegmentLevel(int psgnum, int hlevel) {
            this._psgnum = psgnum;
            this._hlevel = hlevel;
        }

        @Override
        public String toString() {
            return new StringBuilder("SegmentLevel [").append("_psgnum=").append(_psgnum).append(", _hlevel=").append(_hlevel)
                    .append("]").toString();
        }
    }

    /**
     * Writer logic requires different methods to be used depending on state
     */
    private static enum State {
        NO_SEGMENT, CONTROL_HEADER, DATA_HEADER;
    }

    @Override
    public void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // No support for dimension
    }

    @Override
    public void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // No support for dimension
    }

    @Override
    public void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // No direct support for map
    }

    @Override
    public void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // No direct support for map
    }
}
