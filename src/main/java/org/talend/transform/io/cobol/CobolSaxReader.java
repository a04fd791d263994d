package org.talend.transform.io.cobol;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaCobolUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.cobol.CobolConverter;
import org.talend.transform.cobol.ConversionErrorListener;
import org.talend.transform.expression.language.interpreter.AvroExprException;
import org.talend.transform.io.AbstractExprSaxReader;
import org.talend.transform.io.ExprReaderContext;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.schema.SchemaCobolConstants;
import org.talend.transform.schema.SchemaCobolConstants.CobolDecimalSignLocation;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads COBOL records as SAX events, as the record schema describes them (see
 * {@link SchemaCobolConstants}).
 * <p>
 * The input is a run of records, each read field after field: in the fixed-length format a record
 * is the bytes its fields take; in the variable blocked format (RECFM=VB) the input is blocks that
 * start with a 4-byte block descriptor word and hold records that start with a 4-byte record
 * descriptor word, whose first two bytes are its length, descriptor included, big-endian.
 * <p>
 * A record is an element named by the record element path, holding in schema order an element per
 * field, named by its original name, none for an invisible field: a primitive holds its value as
 * canonical text (an xsi:nil element when it can't be decoded), a record its fields. An array
 * (OCCURS) gives an element per item, as a field that repeats: talend.max.occurs items, or with
 * OCCURS DEPENDING ON the value read at the location the array names. A choice (REDEFINES) takes
 * the bytes of its largest alternative and holds the element of the first alternative whose
 * isPresent expression is absent or true; expressions see the values of the record read before
 * them, by location. Conversion problems go to the error handler as warnings and errors, with the
 * record number as line and the byte in the record as column. A record cut short, or an item count
 * above the large-OCCURS threshold (when it is positive), ends the parse.
 */
public class CobolSaxReader extends AbstractExprSaxReader implements ExprReaderContext, ConversionErrorListener, Locator {

    private static final Logger _log = LoggerFactory.getLogger(CobolSaxReader.class);

    private final Schema _schema;

    private final CobolConfiguration _config;

    private final CobolConverter _converter;

    private final AvroLocationBuilder _location = new AvroLocationBuilder();

    /**
     * Decoded text of each primitive read so far in the current record, keyed by location. OCCURS
     * DEPENDING ON counts and isPresent expressions read it, so they see only fields read earlier
     * in the record.
     */
    private final Map<String, Object> _operandValues = new HashMap<>();

    /**
     * The whole input in the fixed format. In VB it is the current record's bytes, so a field
     * running past the record end hits EOF.
     */
    private DataInputStream _in;

    private int _recordNumber;

    /**
     * Bytes consumed in the current record. readChoice uses it to skip the rest of the largest
     * alternative.
     */
    private int _offset;

    /**
     * Start of the primitive being decoded, so conversion reports point at the field, not past it.
     */
    private int _fieldOffset;

    public CobolSaxReader(Schema schema, CobolConfiguration config) {
        _schema = schema;
        _config = config;
        // The converter reports back to this reader, so _location and _fieldOffset must be current
        // before each decode.
        _converter = new CobolConverter(config, this);
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        String recordName = getRecordElementName() == null ? AvroSchemaUtils.getOriginalName(_schema)
                : getRecordElementName();
        _recordNumber = 0;
        // The pushback lets hasMore peek one byte. Input ending between records ends the loop
        // cleanly; ending inside one is a truncation.
        try (PushbackInputStream input = new PushbackInputStream(new BufferedInputStream(open(source)))) {
            DataInputStream data = new DataInputStream(input);
            startDocument();
            startParentElements();
            int blockLeft = 0;
            // In VB, a block with bytes left is read on without peeking; if the input then ends,
            // the descriptor read hits EOF and is reported as truncated.
            while (blockLeft > 0 || hasMore(input)) {
                // Reset each time because the VB path replaces it with the record's own stream.
                _in = data;
                if (_config.getInputVariableBlockedFormat()) {
                    if (blockLeft <= 0) {
                        // A new block descriptor is read only when the previous block is used up.
                        // E.g. a descriptor of 104 leaves 100 bytes of records.
                        blockLeft = readDescriptorLength(data);
                    }
                    byte[] record = new byte[readDescriptorLength(data)];
                    // Counts the record descriptor too. E.g. with 100 left, a record descriptor of
                    // 50 gives a 46-byte record and leaves 100 - 50 = 50.
                    blockLeft -= record.length + 4;
                    data.readFully(record);
                    // Fields reading past the record's bytes hit EOF; record bytes no field reads
                    // are dropped.
                    _in = new DataInputStream(new ByteArrayInputStream(record));
                }
                readRecord(recordName);
            }
            endParentElements();
            endDocument();
        } catch (EOFException e) {
            // Any EOF, including one in a descriptor, becomes a truncated-record error at the
            // location being read.
            throw new SAXParseException(Messages.getMessage("CobolSaxReader.TruncatedRecord", _location), this, e);
        }
    }

    private static InputStream open(Source source) throws IOException {
        if (source instanceof ObjectSource) {
            Object object = ((ObjectSource) source).getObject();
            // An ObjectSource holding neither an InputStream nor a byte[] fails the cast, as does
            // a source of any other kind below.
            return object instanceof InputStream ? (InputStream) object : new ByteArrayInputStream((byte[]) object);
        }
        StreamSource streamSource = (StreamSource) source;
        if (streamSource.getInputStream() != null) {
            return streamSource.getInputStream();
        }
        // a source with neither a stream nor a system id has no records
        return streamSource.getSystemId() == null ? new ByteArrayInputStream(new byte[0])
                : new URL(streamSource.getSystemId()).openStream();
    }

    /**
     * The peeked byte is pushed back so the next record still starts with it.
     */
    private static boolean hasMore(PushbackInputStream input) throws IOException {
        int b = input.read();
        if (b >= 0) {
            input.unread(b);
        }
        return b >= 0;
    }

    /**
     * @return the length a descriptor word gives, less the descriptor
     */
    private static int readDescriptorLength(DataInputStream data) throws IOException {
        // The first two bytes, big-endian, give the length including the 4 descriptor bytes; the
        // last two are read and ignored.
        int length = data.readUnsignedShort();
        data.readUnsignedShort();
        // E.g. 50 gives 46.
        return length - 4;
    }

    private void readRecord(String recordName) throws IOException, SAXException {
        _recordNumber++;
        _offset = 0;
        // Values and location start empty for each record, so no expression ever sees a previous
        // record.
        _operandValues.clear();
        _location.clear();
        _location.startRoot(_schema.getName());
        startElement(recordName);
        readFields(_schema);
        endElement(recordName);
    }

    private void readFields(Schema record) throws IOException, SAXException {
        for (Field field : record.getFields()) {
            _location.startField(field.name());
            // An invisible field is still read: its bytes are consumed and its value is stored for
            // expressions, but it gives no element.
            readValue(AvroSchemaUtils.isInvisible(field) ? null : AvroSchemaUtils.getOriginalName(field), field.schema());
            _location.endField();
        }
    }

    /**
     * @param name the element name, null for none
     */
    private void readValue(String name, Schema schema) throws IOException, SAXException {
        schema = AvroSchemaUtils.getMandatorySchema(schema);
        switch (schema.getType()) {
        case RECORD:
            start(name);
            readFields(schema);
            end(name);
            break;
        case ARRAY:
            // Every item uses the same name, so an array comes out as repeated sibling elements; a
            // count of zero or less gives none.
            for (int i = getItemCount(schema); i > 0; i--) {
                readValue(name, schema.getElementType());
            }
            break;
        case UNION:
            readChoice(name, schema);
            break;
        default:
            readPrimitive(name, schema);
        }
    }

    private int getItemCount(Schema array) throws SAXException {
        String dependingOn = AvroSchemaCobolUtils.getCobolDependingOn(array);
        // Without DEPENDING ON, the count is the maximum.
        int count = AvroSchemaUtils.getMaxOccurs(array);
        if (dependingOn != null) {
            Object value = _operandValues.get(dependingOn);
            if (value == null) {
                throw new SAXParseException(Messages.getMessage("CobolSaxReader.NoItemCount", dependingOn, _location), this);
            }
            // The value is decoded text, and intValue drops any fraction: "12.7" gives 12. Text
            // that is not a number throws NumberFormatException.
            count = new BigDecimal(value.toString()).intValue();
        }
        int threshold = _config.getLargeOccursErrorThreshold();
        // Applies to both the maximum and a DEPENDING ON count.
        if (threshold > 0 && count > threshold) {
            throw new SAXParseException(Messages.getMessage("CobolSaxReader.LargeOccurs", _location,
                    String.valueOf(count), String.valueOf(threshold)), this);
        }
        return count;
    }

    private void readChoice(String name, Schema union) throws IOException, SAXException {
        // Offset before the choice, so the bytes of the largest alternative are consumed whichever
        // one is read.
        int start = _offset;
        List<Schema> alternatives = union.getTypes();
        int index = 0;
        for (; index < alternatives.size(); index++) {
            Schema alternative = alternatives.get(index);
            _location.startAlternative(index);
            if (isPresent(alternative.getProp(ExpressionProperty.IS_PRESENT.getExprPropKey()))) {
                // The choice's element wraps the alternative's; an alternative that isn't a named
                // type reuses the choice's name inside it.
                start(name);
                readValue(AvroSchemaUtils.isNamedType(alternative) ? AvroSchemaUtils.getOriginalName(alternative) : name,
                        alternative);
                end(name);
                _location.endAlternative();
                break;
            }
            _location.endAlternative();
        }
        // No alternative chosen is only a warning; the choice's bytes are still skipped.
        if (index == alternatives.size()) {
            warning(Messages.getMessage("CobolSaxReader.NoAlternative"));
        }
        // E.g. alternatives of 10 and 6 bytes: reading the 6-byte one skips 4 more; choosing none
        // skips all 10. Skipped bytes are neither decoded nor stored.
        read(sizeOf(union) - (_offset - start));
    }

    private boolean isPresent(String expression) throws SAXException {
        try {
            // An absent expression counts as true, so the first alternative without one always
            // wins over those after it.
            return expression == null
                    || evaluateAsBoolean(this, _location.get(), expression, ExpressionProperty.IS_PRESENT);
        } catch (AvroExprException e) {
            throw new SAXParseException(Messages.getMessage("CobolSaxReader.ExpressionFailure", expression, _location),
                    this, e);
        }
    }

    /**
     * @return the bytes the schema takes at most
     */
    private static int sizeOf(Schema schema) {
        int size = 0;
        switch (schema.getType()) {
        case RECORD:
            for (Field field : schema.getFields()) {
                size += sizeOf(field.schema());
            }
            return size;
        case ARRAY:
            // Uses the maximum, never a DEPENDING ON count, so a choice reserves room for a full
            // OCCURS. A negative maximum counts as zero.
            return Math.max(AvroSchemaUtils.getMaxOccurs(schema), 0) * sizeOf(schema.getElementType());
        case UNION:
            for (Schema alternative : schema.getTypes()) {
                size = Math.max(size, sizeOf(alternative));
            }
            return size;
        case FLOAT:
            return 4;
        case DOUBLE:
            return 8;
        default:
            // Other primitives take their minimum length; a negative one counts as zero.
            return Math.max(AvroSchemaUtils.getMinLength(schema), 0);
        }
    }

    private void readPrimitive(String name, Schema schema) throws IOException, SAXException {
        int size = sizeOf(schema);
        // A primitive must take at least one byte; a zero size here means its length is missing or
        // not positive.
        if (size <= 0) {
            throw new SAXParseException(Messages.getMessage("CobolSaxReader.InvalidMinLength", _location), this);
        }
        _fieldOffset = _offset;
        String value = decode(schema, read(size));
        // A null from the converter gives a nil element. The value is not stored, so a DEPENDING
        // ON naming this field fails with NoItemCount.
        if (value == null) {
            if (name != null) {
                emitNilElement(name);
            }
            return;
        }
        // Stored even for an invisible field, so expressions can use values that give no element.
        _operandValues.put(_location.get(), value);
        start(name);
        characters(name, value);
        end(name);
    }

    private String decode(Schema schema, byte[] data) {
        boolean pad = _config.isPadDecimalsOnReadWithLeadingZeroes();
        if (AvroSchemaUtils.isDecimal(schema)) {
            int scale = AvroSchemaUtils.getDecimalScale(schema);
            switch (AvroSchemaCobolUtils.getCobolDecimalType(schema)) {
            // A separate sign is set by any separate sign location; for overpunch, only LEADING is
            // passed as true.
            case ZONED:
                return _converter.getZonedDec().fromZoned(data, scale,
                        AvroSchemaCobolUtils.getCobolSeparateDecimalSignLocation(schema) != null,
                        AvroSchemaCobolUtils.getCobolOverpunchDecimalSignLocation(schema) == CobolDecimalSignLocation.LEADING,
                        pad);
            case PACKED:
                return _converter.getPackedDec().fromPacked(data, scale, pad);
            default:
                return _converter.getDisplayDec().fromDisplay(data, scale, AvroSchemaCobolUtils.isCobolBlankWhenZero(schema),
                        pad);
            }
        } else if (AvroSchemaCobolUtils.isCobolBinary(schema)) {
            return _converter.getBinaryInt().fromBinary(data, AvroSchemaCobolUtils.getCobolSigned(schema));
        } else if (AvroSchemaUtils.isFloat(schema)) {
            return _converter.getFloat().fromComp1(data);
        } else if (AvroSchemaUtils.isDouble(schema)) {
            return _converter.getFloat().fromComp2(data);
        } else if (AvroSchemaUtils.isFixed(schema) || AvroSchemaUtils.isBytesType(schema)) {
            return _converter.getBytes().fromBytes(data);
        }
        return _converter.getString().fromPicX(data);
    }

    private byte[] read(int size) throws IOException {
        // A negative size reads nothing.
        byte[] data = new byte[Math.max(size, 0)];
        // Input shorter than the size throws EOFException, which parse reports as a truncated
        // record.
        _in.readFully(data);
        _offset += data.length;
        return data;
    }

    private void start(String name) throws SAXException {
        if (name != null) {
            startElement(name);
        }
    }

    private void end(String name) throws SAXException {
        if (name != null) {
            endElement(name);
        }
    }

    /*
     * ConversionErrorListener
     */

    @Override
    public void warning(String msg) {
        report(msg, false);
    }

    @Override
    public void error(String msg) {
        report(msg, true);
    }

    private void report(String msg, boolean error) {
        String message = Messages.getMessage("CobolSaxReader.ConversionProblem", _location, msg);
        ErrorHandler handler = getErrorHandler();
        // Without a handler, warnings and errors alike are only logged and the parse goes on.
        if (handler == null) {
            _log.warn(message);
            return;
        }
        try {
            if (error) {
                handler.error(new SAXParseException(message, this));
            } else {
                handler.warning(new SAXParseException(message, this));
            }
        } catch (SAXException e) {
            // the listener can't throw it
            throw new IllegalStateException(e);
        }
    }

    /*
     * ExprReaderContext
     */

    /**
     * Alternatives are chosen on the values read before them: there are no transient values.
     */
    @Override
    public void cleanTransientOperandValues() {
    }

    @Override
    public Map<String, Object> getOperandOffsets() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, Object> getOperandValues() {
        // The live map, not a copy.
        return _operandValues;
    }

    @Override
    public ParseTreeCache getParseTreeCache() {
        return _config.getParseTreeCache();
    }

    /*
     * Locator: the record is the line, the byte in the record the column
     */

    @Override
    public String getPublicId() {
        return null;
    }

    @Override
    public String getSystemId() {
        return null;
    }

    @Override
    public int getLineNumber() {
        // Counts from 1; 0 before the first record.
        return _recordNumber;
    }

    @Override
    public int getColumnNumber() {
        // Columns count from 1: a field at byte 0 of its record is column 1. Between fields, this
        // is the start of the last primitive read.
        return _fieldOffset + 1;
    }
}
