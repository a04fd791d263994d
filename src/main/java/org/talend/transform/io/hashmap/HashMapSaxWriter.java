package org.talend.transform.io.hashmap;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.xml.sax.SAXException;

/**
 * The Hash Map SAX Writer.
 *
 */
public class HashMapSaxWriter extends AbstractSaxWriter {

    private List<Object> _outputMapsList;

    private Map<String, Object> _currentMap;

    protected Object _fieldValue;

    public HashMapSaxWriter(Schema inputSchema, ObjectResult objectResult) {
        super(inputSchema);
        setObjectResult(objectResult);
    }

    /** Adds the objectResult to contain a list of decoded objects. */
    @SuppressWarnings("unchecked")
    private void setObjectResult(ObjectResult objectResult) {
        if (objectResult == null) {
            return;
        }
        Object object = objectResult.getObject();
        if (object == null) {
            // A null result object is replaced with a new list that the caller reads after
            // parsing; an existing List is appended to.
            _outputMapsList = new LinkedList<Object>();
            objectResult.setObject(_outputMapsList);
        } else if (object instanceof List) {
            _outputMapsList = (List<Object>) object;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void endElement(String uri, String localName, String qname) throws SAXException {
        super.endElement(uri, localName, qname);
    }

    // Do nothing
    /** {@inheritDoc} */
    @Override
    public void startWriter() {
    }

    /** {@inheritDoc} */
    @Override
    public void startRecord(Schema schema, ParentInfo parent) {
        // Each record gets a new LinkedHashMap, so the fields keep the order in which they appear
        // in the document.
        _currentMap = new LinkedHashMap<String, Object>();
    }

    /** {@inheritDoc} */
    @Override
    public void endRecord(Schema schema, ParentInfo parent) {
        // With no usable output list, for example when the ObjectResult was null or held a
        // non-List object, records are built and then thrown away.
        if (_outputMapsList != null
                && _currentMap != null) {
            _outputMapsList.add(_currentMap);
            // Clearing the map sends fields that arrive after the end of the record to no map, so
            // they cannot leak into a record that is already stored.
            _currentMap = null;
        }
    }

    // Do nothing
    /** {@inheritDoc} */
    @Override
    public void startMap(Schema schema, ParentInfo parentInfo) {
    }

    // Do nothing
    /** {@inheritDoc} */
    @Override
    public void endMap(Schema schema, ParentInfo parent) {
    }

    // Do nothing
    /** {@inheritDoc} */
    @Override
    public void startDimension(Schema schema, ParentInfo parentInfo) {
    }

    // Do nothing
    /** {@inheritDoc} */
    @Override
    public void endDimension(Schema schema, ParentInfo parent) {
    }

    /** {@inheritDoc} */
    @Override
    public void startPrimitive(Schema schema, ParentInfo parentInfo) {
        // Reset the previous field value
        _fieldValue = null;
    }

    /** {@inheritDoc} */
    @Override
    public void endPrimitive(Schema schema, ParentInfo parent) {
        // writePrimitive is not called for an empty element, so a null here means the element was
        // empty; it is converted from zero characters to get the type default.
        if (_fieldValue == null) {
            // No characters have been read yet => The element is empty => Set a default value according to the Avro schema.
            _fieldValue = convert(schema, new char[]{}, 0, 0);
        }
        // Add the field value to the current map
        if (_currentMap != null) {
            // A repeated field name overwrites the earlier value, so the map keeps only the last
            // occurrence.
            _currentMap.put(parent.getField().name(), _fieldValue);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writePrimitive(Schema schema, char[] ch, int start, int length, ParentInfo parentInfo) {
        // Save the field value
        // If the element is empty => The method is not executed
        _fieldValue = convert(schema, ch, start, length);
    }

    /** {@inheritDoc} */
    @Override
    public boolean acceptsOutOfOrderFields() {
        // Fields must come in schema order, because each value goes into the current record as
        // soon as it ends.
        return false;
    }

    /**
     * Convert the string value to an object according to the Avro schema and the datatype.
     * 
     * @param schema Avro schema
     * @param ch the characters from XML document
     * @param start the start position in the character array
     * @param length the number of characters to use from the character array
     * @return object corresponding to a specified data type 
     */
    private Object convert(Schema schema, char[] ch, int start, int length) {

        String value = new String(ch, start, length);

        if (AvroSchemaUtils.isByteType(schema)) {
            // An empty element maps to the primitive zero of its type rather than null, so boxed
            // primitives in the map are never null.
            return length == 0 ? (byte) 0 : Byte.valueOf(value).byteValue();
        } else if (AvroSchemaUtils.isCharacterType(schema)) {
            // Only the first character is kept, so "abc" gives 'a'.
            return length == 0 ? (char) 0 : Character.valueOf(value.charAt(0)).charValue();
        } else if (AvroSchemaUtils.isShortType(schema)) {
            return length == 0 ? (short) 0 : Short.valueOf(value).shortValue();
        } else if (AvroSchemaUtils.isDecimal(schema)) {
            // Decimal and the date and time types have no natural zero, so an empty element gives
            // null.
            return length == 0 ? null : new BigDecimal(value);
        } else if (AvroSchemaUtils.isDate(schema)) {
            return length == 0 ? null : convertToDate(schema, value);
        } else if (AvroSchemaUtils.isTimeMillis(schema)) {
            return length == 0 ? null : toDateT(value);
        } else if (AvroSchemaUtils.isTimestampMillis(schema)) {
            // The talend.data.format property picks the result type: calendar gives a Calendar,
            // timestamp gives a Timestamp, and anything else gives a Date.
            return length == 0 ? null : convertToDateTime(schema.getProp("talend.data.format"), value);
        } else if (AvroSchemaUtils.isIntType(schema)){
            return length == 0 ? 0 : Integer.valueOf(value).intValue();
        } else if (AvroSchemaUtils.isLongType(schema)){
            return length == 0 ? 0L : Long.valueOf(value).longValue();
        } else if (AvroSchemaUtils.isFloatType(schema)){
            return length == 0 ? 0F : Float.valueOf(value).floatValue();
        } else if (AvroSchemaUtils.isDoubleType(schema)){
            return length == 0 ? 0D : Double.valueOf(value).doubleValue();
        } else if (AvroSchemaUtils.isBooleanType(schema)){
            return length == 0 ? false : Boolean.valueOf(value).booleanValue();
        } else if (length == 0) {
            return getDefaultAvroValue(schema);
        } else {
            // Use the AvroUtils method for the others avro types like NULL, STRING, BYTES, ENUM
            return AvroUtils.toAvroValue(schema, ch, start, length);
        }
    }

    /**
     * Return the default Avro value for a specified Avro schema.
     * 
     * @param schema Avro schema
     * @return default value according to the Avro schema
     */
    private static Object getDefaultAvroValue(Schema schema) {

        // Only used when the value is empty and no typed branch above matched; numeric and boolean
        // types get zero or false, all others get null.
        switch (schema.getType()) {
        case INT:
            return 0;
        case LONG:
            return 0L;
        case FLOAT:
            return 0F;
        case DOUBLE:
            return 0D;
        case BOOLEAN:
                return false;
            default:
                return null;
        }
    }

    /**
     * The converter of string to a date.
     *
     * @param schema the schema which contains a format of date.
     * @param value the value which is converted.
     * @return date.
     */
    private Object convertToDate(Schema schema, String value) {
        String dataFormat = schema.getProp("talend.data.format");

        // Plain dates only support the calendar format; all other values give a java.util.Date.
        if ("calendar".equals(dataFormat)) {
            return toCalendar(value);
        } else {
            return toDate(value);
        }

    }

    private Object convertToDateTime(String dataFormat, String value) {

        if ("calendar".equals(dataFormat)) {
            return toCalendar(value);
        } else if ("timestamp".equals(dataFormat)) {
            return toTimestamp(value);
        } else {
            return toDate(value);
        }
    }

    private Date toDateT(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        // Time-only text has no date part, so a "T" is prefixed to make it parse as a time, e.g.
        // "10:15:30" becomes "T10:15:30".
        return dateTimeFormatter.parseDateTime("T" + iso8601).toDate();
    }

    /**
     * It converts from ISO8601 to Calendar object.
     * 
     * @param iso8601 ISO8601 string.
     * @return Calendar object.
     */
    private Calendar toCalendar(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        // Passing null asks Joda for the default locale when it builds the Calendar.
        return dateTimeFormatter.parseDateTime(iso8601).toCalendar(null);
    }

    /**
     * It converts from ISO8601 to Timestamp object.
     * 
     * @param iso8601 ISO8601 string.
     * @return Timestamp object.
     */
    private Timestamp toTimestamp(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        return new Timestamp(dateTimeFormatter.parseDateTime(iso8601).getMillis());
    }

    /**
     * It converts from ISO8601 to Date object.
     * 
     * @param iso8601 ISO8601 string. 
     * @return Date object.
     */
    public static Date toDate(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        return dateTimeFormatter.parseDateTime(iso8601).toDate();
    }

    /** Do nothing. {@inheritDoc} */
    @Override
    public void endWriter() {
    }
}
