/*
 * Turns a line-based SAP IDoc text stream into SAX events shaped by an Avro record schema, and
 * acts as its own Locator so errors carry a line and column. parse opens the reader, sends
 * document and parent start events, walks the schema from the root, then closes everything. Each
 * input line is one segment: a line starting with EDI_DC40 is loaded into the control segment
 * holder, any other line into the data segment holder. The schema walk consumes these lines in
 * order, reading ahead one line at a time. Loop groups are queued and only started once a segment
 * inside them is emitted, so empty loops produce no events.
 */
package org.talend.transform.io.idocs;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxCharacterReader;
import org.talend.transform.runtime.common.CommonTypes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SapIDocsSaxReader extends AbstractSaxCharacterReader implements Locator {

    private static final Logger _log = LoggerFactory.getLogger(SapIDocsSaxReader.class);

    private final Schema _avroSchema;

    private final SapIDocsConfiguration _config;

    private AvroLocationBuilder _avroLocationBuilder;

    private BufferedReader _reader;

    /**
     * Set when reading hits end of input or a blank line; it stops every loop.
     */
    private boolean _eof;

    /**
     * Set when a control segment line closes the current run of data segments, so nested loops
     * unwind back to parseRoot. Parsing the next control segment clears it.
     */
    private boolean _eod;

    /**
     * Running count of consumed characters: the length of each emitted field plus one per line
     * end. Only the debug log reports it.
     */
    private long _offset;

    private int _currentCol;

    private long _currentLine;

    private final SapIDocsIDoc _idoc;

    private final SapIDocsControlSegment _controlSegment;

    private final SapIDocsDataSegment _dataSegment;

    private final SapIDocsConverter _converter;

    /**
     * Loop schemas entered but not yet started. parseSegment drains it in entry order, so outer
     * groups start before inner ones.
     */
    private final Queue<Schema> _startQueue;

    /**
     * Loop schemas whose start event has been sent; parseLoop sends their end event and removes
     * them.
     */
    private final Set<Schema> _endQueue;

    /**
     * Constructor.
     * 
     * @param schema an IDoc Avro schema
     * @param config an IDoc configuration
     * @param props environment properties
     */
    public SapIDocsSaxReader(final Schema schema, final SapIDocsConfiguration config, final Map<String, Object> props) {
        // Both segment holders share one IDoc model and one environment built from props. The
        // input reader is opened later, in each parse call.
        this._avroSchema = schema;
        this._config = config;
        SapIDocsEnvironment environment = new SapIDocsEnvironment(props);
        this._idoc = new SapIDocsIDoc(schema, config);
        this._controlSegment = new SapIDocsControlSegment(this._idoc, environment);
        this._dataSegment = new SapIDocsDataSegment(this._idoc, environment);
        this._startQueue = new LinkedList<>();
        this._endQueue = new HashSet<>();
        this._converter = new SapIDocsConverter();
    }

    @Override
    public void parse(Source input) throws IOException, SAXException {
    	if(_log.isDebugEnabled())
    		_log.debug("Parsing "+ _avroSchema.getName() +" started"); //$NON-NLS-1$  //$NON-NLS-2$
        long startTime = System.currentTimeMillis();
        try {
            parseProlog(input);
            parseRoot(_avroSchema);
            parseEpilog();
        } catch (SapIDocsSyntaxException e) {
            // Syntax errors from the segment helpers become SAX parse errors that carry this
            // reader's current line and column.
            throw new SAXParseException(e.getMessage(), this, e);
        }
        long endTime = System.currentTimeMillis();
        if(_log.isDebugEnabled())
        	_log.debug("Parsing "+ _avroSchema.getName() + " end. Duration " + (endTime -startTime) + "ms");  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
    }

    private void parseProlog(final Source input) throws SAXException {
        this._eof = false;
        this._offset = 0;
        this._currentCol = 1;
        this._currentLine = 1;
        this._reader = getReader(input, this._config.getEncodingOrDefault());
        this._avroLocationBuilder = new AvroLocationBuilder();

        startDocument();

        // Paired with endParentElements in parseEpilog, which runs after the root has been closed.
        startParentElements();
    }

    private void parseEpilog() throws SAXException {
        endParentElements();

        endDocument();
    }

    private void parseRoot(final Schema rootSchema) throws SAXException {
        if (!AvroSchemaUtils.isRecord(rootSchema)) {
            throw new SAXParseException(Messages.getMessage("SapIDocsSaxReader.InvalidSchema", rootSchema.getType()), this); //$NON-NLS-1$
        }

        this._avroLocationBuilder.startRoot(rootSchema.getName());

        // An empty input, or one whose first line is blank, returns here without any root element
        // events.
        String line = readLine(this._reader);
        if (this._eof) {
            return;
        }
        // The first non-blank line must be a control segment; anything else is a parse error.
        if (!isControlSegment(line)) {
            throw new SAXParseException(Messages.getMessage("SapIDocsSaxReader.NoControlSegment", line), this); //$NON-NLS-1$
        }
        this._controlSegment.setFrom(line);

        // Each pass emits one root element. A pass ends when a control segment sets _eod, so the
        // next IDoc gets a fresh root, until input runs out.
        while (!this._eof) {
            parseLoop(rootSchema, Integer.MAX_VALUE);
        }

        this._avroLocationBuilder.endRoot();
    }

    /**
     * Repeats the group up to maxOccurs times. If a pass emits no segment, the group never reaches
     * _endQueue, so it is taken off _startQueue unstarted and the loop stops. For example, with
     * maxOccurs 3 and two matching occurrences, the third pass sends no events.
     */
    private void parseLoop(final Schema loopSchema, final int maxOccurs) throws SAXException {
        for (int index = 0; index < maxOccurs; index++) {

            this._startQueue.add(loopSchema);
            parseChildren(loopSchema);
            if (!this._endQueue.contains(loopSchema)) {
                this._startQueue.remove(loopSchema);
                break;
            }
            end(loopSchema);
            this._endQueue.remove(loopSchema);

            if (this._eof || this._eod) {
                break;
            }
        }
    }

    /**
     * Visits the group's fields in schema order and dispatches each one by kind; a field that is
     * neither a segment nor a loop is a schema error. Stops early once input ends or a control
     * segment is met.
     */
    private void parseChildren(final Schema groupSchema) throws SAXException {
        for (Schema.Field childField : groupSchema.getFields()) {
            this._avroLocationBuilder.startField(childField.name());
            Schema fieldSchema = AvroSchemaUtils.getInnerSchema(childField.schema());
            if (this._idoc.isDataSegment(fieldSchema)) {
                parseDataSegment(fieldSchema, getOccurs(childField.schema()));
            } else if (this._controlSegment.is(fieldSchema)) {
                parseControlSegment(fieldSchema);
            } else if (this._idoc.isLoop(fieldSchema)) {
                parseLoop(fieldSchema, getOccurs(childField.schema()));
            } else {
                throw new SAXParseException(Messages.getMessage("SapIDocsSaxReader.NotASegmentOrLoop", this._avroLocationBuilder), this); //$NON-NLS-1$
            }
            this._avroLocationBuilder.endField();
            if (this._eof || this._eod) {
                break;
            }
        }
    }

    /**
     * Emits the control segment already loaded, then reads ahead one line for the data segments
     * that follow.
     */
    private void parseControlSegment(final Schema segSchema) throws SAXException {
        parseSegment(this._controlSegment, segSchema);

        String line = readLine(this._reader);
        if (line == null) {
            this._eof = true;
        }

        this._eod = false; // A new data segment begins

        this._dataSegment.setFrom(line);
    }

    /**
     * Emits consecutive lines that match this segment schema, at most maxOccurs of them. A line
     * for another segment stays loaded for the next field or loop to test.
     */
    private void parseDataSegment(final Schema segSchema, final int maxOccurs) throws SAXException {
        for (int index = 0; index < maxOccurs && this._dataSegment.is(segSchema); index++) {
            parseSegment(this._dataSegment, segSchema);

            String line = readLine(this._reader);
            if (line == null) {
                this._eof = true;
                break;
            } else if (isControlSegment(line)) {
                // A new IDoc's control record ends the data run. It is loaded now so the next root
                // pass can emit it.
                this._eod = true;
                this._controlSegment.setFrom(line);
                break;
            }

            this._dataSegment.setFrom(line);
        }
    }

    /**
     * Starting the pending ancestors here is what makes a loop appear only when it contains a
     * segment.
     */
    private void parseSegment(final SapIDocsSegment segContainer, final Schema segSchema) throws SAXException {
        while (!this._startQueue.isEmpty()) {
            Schema ancestor = this._startQueue.remove();
            start(ancestor);
            this._endQueue.add(ancestor);
        }

        start(segSchema);

        int pos = 0;
        Schema primitiveSchema;
        // Fields sit back to back, each taking its max length. Walking stops at the schema's last
        // field or when the running position reaches segContainer.getHighestPos(). With max
        // lengths 10, 5 and 3 and a highest position of 12, the fields at positions 0 and 10 are
        // emitted and the one at 15 is skipped.
        for (int i = 0; pos < segContainer.getHighestPos() && i < segSchema.getFields().size(); i++, pos += AvroSchemaUtils.getMaxLength(primitiveSchema)) {
            Schema.Field childField = segSchema.getFields().get(i);
            primitiveSchema = AvroSchemaUtils.getInnerSchema(childField.schema());
            String primitiveName = AvroSchemaUtils.getOriginalName(childField);
            this._avroLocationBuilder.startField(childField.name());
            parsePrimitive(segContainer, primitiveName, primitiveSchema, segContainer.getHighestPos());
            this._avroLocationBuilder.endField();
        }

        end(segSchema);

        // Moves the locator to the start of the next line; the extra offset counts the line
        // terminator.
        this._currentCol = 1;
        this._currentLine++;
        this._offset++; // for eol
    }

    private void parsePrimitive(final SapIDocsSegment segment, final String primitiveName, final Schema primitiveSchema, final int segLength)
            throws SAXException {
        start(primitiveName, primitiveSchema);

        characters(segment, primitiveName, primitiveSchema);

        SapIDocsIDoc.Coordinates coordinates = segment.getCoordinates(primitiveName);
        // Clamps the field to the segment end. A field at position 10 with length 5, in a segment
        // whose highest position is 12, counts 2 characters and leaves the column at 13.
        int len = Math.min(segLength - coordinates.getPos(), coordinates.getLen());
        this._currentCol = coordinates.getPos() + len + 1;
        this._offset += len;

        end(primitiveName, primitiveSchema);
    }

    private void start(final Schema elemSchema) throws SAXException {
        start(AvroSchemaUtils.getOriginalName(elemSchema), elemSchema);
    }

    /**
     * Sizes and occurrence bounds are read from the schema only when debug logging is on.
     */
    private void start(final String elemName, final Schema elemSchema) throws SAXException {
        startElement(elemName);

        if (_log.isDebugEnabled()) {
            int minSize = AvroSchemaUtils.getMinLength(elemSchema);
            int maxSize = AvroSchemaUtils.getMaxLength(elemSchema);
            int minOccurs = AvroSchemaUtils.getMinOccurs(elemSchema);
            int maxOccurs = AvroSchemaUtils.getMaxOccurs(elemSchema);
            _log.debug("Started " + elemName + ". At offset=" + this._offset + ". MinSize=" + minSize + ". MaxSize=" + maxSize //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + ". OccurMinTimes=" + minOccurs + ". OccurMaxTimes=" + maxOccurs); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private void end(final Schema elemSchema) throws SAXException {
        end(AvroSchemaUtils.getOriginalName(elemSchema), elemSchema);
    }

    private void end(final String elemName, final Schema elemSchema) throws SAXException {
        endElement(elemName);

        if (_log.isDebugEnabled()) {
            _log.debug("Ended " + elemName); //$NON-NLS-1$
        }
    }

    private void characters(final SapIDocsSegment segment, final String primitiveName, final Schema primitiveSchema) throws SAXException {
        String value = toStringValue(primitiveSchema, segment.getCharArray(primitiveName));

        characters(primitiveName, value);

        if (_log.isDebugEnabled()) {
            _log.debug("        " + primitiveName + " value=" + value); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private String toStringValue(final Schema elemSchema, final char[] rawValue) {
        int type = CommonTypes.toDataType(elemSchema);
        String strValue = new String(rawValue);
        // Type codes 10 through 17 go through the NUMC conversion. Other types pick their
        // converter by CommonTypes constant, with CHAR as the fallback.
        if ((type >= 10) && (type <= 17)) {
            strValue = this._converter.fromNUMC(strValue);
        } else if (type == CommonTypes.DECIMAL) {
            strValue = this._converter.fromDEC(strValue);
        } else if (type == CommonTypes.DATE) {
            strValue = this._converter.fromDATS(strValue);
        } else if (type == CommonTypes.TIME) {
            strValue = this._converter.fromTIMS(strValue);
        } else if (type == CommonTypes.RAW) {
            strValue = this._converter.fromRAW(rawValue);
        } else {
            strValue = this._converter.fromCHAR(strValue);
        }
        // Conversion problems are reported only as warnings; the converted string is still
        // returned and emitted.
        switch (this._converter.getLastError()) {
        case SapIDocsSegment.OK:
            break;
        case SapIDocsSegment.INVALID_DATS:
            notifyWarning(Messages.getMessage("SapIDocsSaxReader.InvalidDATS", this._avroLocationBuilder)); //$NON-NLS-1$
            break;
        case SapIDocsSegment.INVALID_TIMS:
            notifyWarning(Messages.getMessage("SapIDocsSaxReader.InvalidTIMS", this._avroLocationBuilder)); //$NON-NLS-1$
            break;
        default:
            notifyWarning(Messages.getMessage("SapIDocsSaxReader.ConvertError", this._avroLocationBuilder)); //$NON-NLS-1$
            break;
        }

        return strValue;
    }

    /**
     * Array fields repeat up to their maxOccurs, with -1 read as unbounded; any other field occurs
     * once.
     */
    private int getOccurs(final Schema elemSchema) {
        if (AvroSchemaUtils.isArray(elemSchema)) {
            int maxOccurs = AvroSchemaUtils.getMaxOccurs(elemSchema);
            return (maxOccurs == -1) ? Integer.MAX_VALUE : maxOccurs;
        }
        return 1;
    }

    private boolean isControlSegment(final String line) {
        return line.startsWith("EDI_DC40"); //$NON-NLS-1$
    }

    private String readLine(final BufferedReader reader) throws SAXException {
        try {
            String line = reader.readLine();
            // A blank or whitespace-only line is treated as end of input, so nothing after it is
            // read.
            if ((line == null) || (line.trim().length() == 0)) {
                this._eof = true;
                line = null;
            }
            return line;
        } catch (IOException e) {
            throw new SAXParseException(e.getMessage(), this, e);
        }
    }

    /**
     * Warnings are dropped when no ErrorHandler is set. A handler that throws aborts parsing
     * through an unchecked exception, because this method cannot throw SAXException.
     */
    @Override
    public void notifyWarning(String warning) {
        ErrorHandler eh = getErrorHandler();
        if (eh == null)
            return;
        try {
            eh.warning(new SAXParseException(warning, this));
        } catch (SAXException e) {
            // no way to describe error, so simply rethrow it as runtime exception
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getPublicId() {
        return super.getPublicId();
    }

    @Override
    public String getSystemId() {
        return super.getSystemId();
    }

    @Override
    public int getLineNumber() {
        // The line count is a long, so it is capped at Integer.MAX_VALUE to fit the int Locator
        // contract.
        return this._currentLine > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) this._currentLine;
    }

    @Override
    public int getColumnNumber() {
        return this._currentCol;
    }
}
