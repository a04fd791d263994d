/*
 * Turns SAX-style start/end events for records, maps, dimensions, unions and primitives into
 * streamed JSON through a JsonWriter. Each open element is tracked by its location string on a
 * stack, with its flags in a map keyed by the same location. Braces and brackets are opened lazily
 * when the first child or value arrives. An element is closed only when a later event arrives at a
 * location that is neither below it nor equal to it, or when the root ends. startWriter must run
 * before any event because it creates the stack and map, and endWriter flushes and closes the
 * output.
 */
package org.talend.transform.io.json.output;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentMapInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentRecordInfo;
import org.talend.transform.io.SaxWriterException;

public class JsonSaxWriter extends AbstractSaxWriter {

  /**
   * Name of the nested object that carries XML attributes; it is written first inside each object
   * that has attributes.
   */
  private static final String XML_ATTRIBUTES_FIELD_NAME = "Attributes";
  /**
   * When an alternative field's JSON name equals this, the concrete alternative schema's name is
   * written instead.
   */
  private static final String COBOL_CHOICE_NAME = "Redefines_Choice";

  private final JsonWriter _jsonWriter;
  /**
   * Locations of started but unclosed elements, innermost on top; each location appears once and
   * has its state in _fieldsState under the same key.
   */
  private Stack<String> _pendingElements;
  private HashMap<String, JsonSaxWriterState> _fieldsState;

  /**
   * Output goes through a JsonWriter built by the factory from the given writer and config;
   * nothing is written until events arrive.
   */
  public JsonSaxWriter(Schema schema, Writer writer, JsonWriterConfig config) {
    super(schema);
    _jsonWriter = JsonWriterFactory.create(writer, config);
  }

  // region: implements AbstractSaxWriter

  @Override
  public void startWriter() {
    // Recreating both collections drops any state left from earlier events.
    _pendingElements = new Stack<>();
    _fieldsState = new HashMap<>();
  }

  @Override
  public void endWriter() {
    try {
      // Flush comes before close so buffered output reaches the writer; close runs even when
      // flush fails. Any failure, not only IOException, is wrapped.
      try {
        _jsonWriter.flush();
      } finally {
        _jsonWriter.close();
      }
    } catch (Exception e) {
      throw new SaxWriterException(this, e);
    }
  }

  @Override
  public boolean acceptsOutOfOrderFields() {
    // Output is streamed: once an event arrives at a sibling location, the previous element is
    // closed and cannot be reopened.
    return false;
  }

  @Override
  public boolean acceptsMapAsRoot() {
    return true;
  }

  @Override
  public void startRecord(Schema schema, ParentInfo parentInfo) {
    startElement(schema, parentInfo);
  }

  @Override
  public void endRecord(Schema schema, ParentInfo parentInfo) {
    endElement(parentInfo);
  }

  @Override
  public void startMap(Schema schema, ParentInfo parentInfo) {
    startElement(schema, parentInfo);
  }

  @Override
  public void endMap(Schema schema, ParentInfo parentInfo) {
    endElement(parentInfo);
  }

  @Override
  public void startDimension(Schema schema, ParentInfo parentInfo) {
    startElement(schema, parentInfo);
  }

  @Override
  public void endDimension(Schema schema, ParentInfo parentInfo) {
    endElement(parentInfo);
  }

  @Override
  public void startUnion(Schema schema, ParentInfo parentInfo) {
    startElement(schema, parentInfo);
  }

  @Override
  public void endUnion(Schema schema, ParentInfo parentInfo) {
    endElement(parentInfo);
  }

  @Override
  public void startPrimitive(Schema schema, ParentInfo parentInfo) {
    startElement(schema, parentInfo);
  }

  @Override
  public void endPrimitive(Schema schema, ParentInfo parentInfo) {
    // A primitive that got neither a value nor a nil flag tries the field's declared default; if
    // none applies, the implicit zero value is written when the element is closed.
    JsonSaxWriterState state = getCurrentState();
    if (!state.isValued() && !state.isNull()) {
      // No value was written: fall back to the field's default value, if any
      if (writeExplicitDefault(state, schema, parentInfo)) {
        state.setIsValued(true);
      }
    }
    endElement(parentInfo);
  }

  @Override
  public void writePrimitive(Schema schema, char[] chars, int start, int len, ParentInfo parentInfo) {
    JsonSaxWriterState state = getCurrentState();
    // The first value of an array primitive opens the bracket lazily.
    if (state.isArray() && !state.isArrayStarted()) {
      writeStartArray(state);
    }
    String value = new String(chars, start, len);
    writeValue(schema, value);
    // Marks the element as written so closing it does not add a default value.
    state.setIsValued(true);
  }

  // endregion

  // region: internal methods

  private void startElement(Schema schema, ParentInfo parentInfo) {
    // Closing pending non-ancestors first leaves the parent on top. If the event repeats the top
    // location and it is an array, it is a new item: the previous item is ended and the same state
    // is reset instead of pushing a new one, so no field name is repeated.
    endPendingChildrenAndSiblings();
    if (isArrayContinuation(parentInfo)) {
      endPreviousItem();
      updateState(getCurrentState()); // Update array item state
      return;
    }
    startPendingAncestor(); // Start ancestors required to enclose current element
    writeFieldName(parentInfo);
    pushState(schema, parentInfo);
  }

  /**
   * Non-root ends write nothing; the element stays pending until a sibling or ancestor event
   * closes it. At the root end every descendant was just closed, so the root is closed and the row
   * ends.
   */
  private void endElement(ParentInfo parentInfo) {
    endPendingChildrenAndSiblings();
    if (parentInfo == null) {
      endPendingElement();
      endOfRow();
    }
  }

  private void endPreviousItem() {
    JsonSaxWriterState state = getCurrentState();
    if (!state.isArrayStarted()) {
      writeStartArray(state);
    }
    writeEndItem(state);
  }

  /**
   * The top of the stack is the new element's parent; an array of records with no output yet
   * writes "[" and then "{" here.
   */
  private void startPendingAncestor() {
    if (_pendingElements.isEmpty()) {
      return;
    }
    JsonSaxWriterState state = getCurrentState();
    if (state.isArray() && !state.isArrayStarted()) {
      writeStartArray(state);
    }
    if (state.isObject() && !state.isObjectStarted()) {
      writeStartObject(state);
    }
  }

  private void endPendingChildrenAndSiblings() {
    while (pendingIsChildOrSibling()) {
      endPendingElement();
    }
  }

  /**
   * Picks closing output from the flags: an open array ends its last item and "]"; an open object
   * gets "}"; nil gives null; an unstarted array gives []; an unstarted record or map gives {}; an
   * unwritten scalar gets its implicit zero.
   */
  private void endPendingElement() {
    JsonSaxWriterState state = getCurrentState();

    if (state.isArrayStarted()) { // Array started, close last item and the array
      writeEndItem(state);
      writeEndArray(state);
    }
    else {
      if (state.isObjectStarted()) { // object with children
        writeEndObject(state);
      }
      else if (state.isNull()) { // null element
        writeNull();
      }
      else if (state.isArray()) { // empty array
        writeStartArray(state);
        writeEndArray(state);
      }
      else if (state.isObject()) { // empty record or map
        writeStartObject(state);
        writeEndObject(state);
      }
      else { // Empty string field, 0 value, false, etc (except nulls and empty arrays)
        if (!state.isValued()) { // See endPrimitive
          writeImplicitDefault(state.getSchema());
        }
      }
    }
    popState();
  }

  /**
   * Ends one array item without popping its state, so the next item reuses the same location and
   * state.
   */
  private void writeEndItem(JsonSaxWriterState state) {
    if (state.isObjectStarted()) {
      writeEndObject(state);
    }
    else if (state.isNull()) {
      writeNull();
    }
    else if (state.isObject()) { // empty record or map
      writeStartObject(state);
      writeEndObject(state);
    }
    else if (!state.isValued()) { // See endPrimitive
      writeImplicitDefault(state.getSchema());
    }
  }

  /**
   * Attributes go right after "{" so they precede all child fields.
   */
  protected void writeStartObject(JsonSaxWriterState state) {
    writeStartObject();
    writeXmlAttributesIfNeeded(state.getXmlAttributes());
    state.setIsObjectStarted(true);
  }

  protected void writeEndObject(JsonSaxWriterState state) {
    writeEndObject();
    state.setIsObjectStarted(false);
  }

  protected void writeStartArray(JsonSaxWriterState state) {
    writeStartArray();
    state.setIsArrayStarted(true);
  }

  protected void writeEndArray(JsonSaxWriterState state) {
    writeEndArray();
    state.setIsArrayStarted(false);
  }

  /**
   * True only for an array element whose location equals the innermost pending one, i.e. a
   * following item of the same array.
   */
  private boolean isArrayContinuation(ParentInfo parentInfo) {
    if (_pendingElements.isEmpty()) {
      return false;
    }
    if (!isArray(parentInfo)) {
      return false;
    }
    // Current element is the same as last pending
    return getCurrentLocation().equals(_pendingElements.peek());
  }

  /**
   * The root and fields inside an explicit union write no name; record fields use their JSON name
   * and map entries their key.
   */
  private void writeFieldName(ParentInfo parentInfo) {
    if (parentInfo == null) { // Root
      return;
    }

    if (parentInfo.isExplicitUnion()) {
      // Record in union, name only appears on child
      return;
    }

    if (parentInfo instanceof ParentRecordInfo) {
      writeFieldName(getJsonName(parentInfo));
    }
    else if (parentInfo instanceof ParentMapInfo) {
      writeFieldName(parentInfo.getKey());
    }
  }

  protected String getJsonName(ParentInfo parentInfo) {
    String name = getJsonName(parentInfo.getField());
    if (parentInfo.isAlternative() && COBOL_CHOICE_NAME.equals(name)) {
      // JSON schema / COBOL optional copybooks - we need to use concrete union record name
      return getJsonName(parentInfo.getAltSchema());
    }
    return name;
  }

  protected String getJsonName(Schema.Field field) {
    // Be sure to call AvroSchemaUtils with Field and not with its schema to retrieve all Field properties
    String externalName = AvroSchemaUtils.getExternalName(field);
    String originalName = AvroSchemaUtils.getOriginalName(field);
    return externalName != null ? externalName : originalName;
  }

  protected String getJsonName(Schema schema) {
    String externalName = AvroSchemaUtils.getExternalName(schema);
    String originalName = AvroSchemaUtils.getOriginalName(schema);
    return externalName != null ? externalName : originalName;
  }

  /**
   * If the location already has a state it is replaced without a second push, so the stack never
   * holds a location twice.
   */
  protected JsonSaxWriterState pushState(Schema schema, ParentInfo parentInfo) {
    String loc = getCurrentLocation();
    JsonSaxWriterState state = new JsonSaxWriterState();
    state.setIsArray(isArray(parentInfo))
         .setIsObject(isObject(parentInfo))
         .setSchema(schema);
    updateState(state);
    JsonSaxWriterState prevState = _fieldsState.put(loc, state);
    if (prevState == null) {
      _pendingElements.push(loc);
    }
    return state;
  }

  /**
   * Resets only per-item flags; array, object and schema flags stay, which is what lets array
   * items reuse the state. Empty attribute maps are stored as null.
   */
  protected JsonSaxWriterState updateState(JsonSaxWriterState state) {
    return state.setIsNull(isNilElement())
                .setXmlAttributes(getXmlAttributes().size() > 0 ? getXmlAttributes() : null)
                .setIsObjectStarted(false)
                .setIsValued(false);
  }

  protected void popState() {
    String loc = _pendingElements.pop();
    _fieldsState.remove(loc);
  }

  /**
   * With pending "/a/b": "/a/b/c" is a child and "/a/b" a repeat, so both keep it; "/a/c" or "/a"
   * close it. The "/" suffix stops "/a/bc" from counting as a child.
   */
  private boolean pendingIsChildOrSibling() {
    if (_pendingElements.isEmpty()) {
      return false;
    }
    String location = getCurrentLocation();
    String pending = _pendingElements.peek();
    if (location.startsWith(pending + "/")) {
      // New element is a child (we reached leaf)
      return false;
    }
    if (location.equals(pending)) {
      // Same element, consecutive records
      return false;
    }
    // New element is a sibling, close an existing one
    return true;
  }

  /**
   * Stack.peek throws EmptyStackException when no element is pending.
   */
  private JsonSaxWriterState getCurrentState() {
    return _fieldsState.get(_pendingElements.peek());
  }

  private boolean isArray(ParentInfo parentInfo) {
    return AvroSchemaUtils.isArrayOrOptionalArray(getSchema(parentInfo));
  }

  /**
   * Records and maps, after AvroSchemaUtils.getInnerSchema, are written as JSON objects.
   */
  private boolean isObject(ParentInfo parentInfo) {
    Schema schema = getSchema(parentInfo);
    schema = AvroSchemaUtils.getInnerSchema(schema);
    if (!AvroSchemaUtils.isRecord(schema)
            && !AvroSchemaUtils.isMap(schema)) {
      return false;
    }
    return true;
  }

  private Schema getSchema(ParentInfo parentInfo) {
    // Root events use the root schema; alternatives use the concrete alternative schema, and type
    // wrappers are unwrapped before any array or object test.
    Schema schema = parentInfo == null ? getRootSchema() : parentInfo.getSchema();
    if (parentInfo != null && parentInfo.isAlternative()) {
      // JSON schema / COBOL optional copybooks - we need to use concrete union record schema
      schema = parentInfo.getAltSchema();
    }
    if (AvroSchemaUtils.isTypeWrapper(schema)) {
      schema = AvroSchemaUtils.unwrapSchema(schema);
    }
    return schema;
  }

  // endregion

  // region: json writer

  protected void writeStartArray() {
    // These writer helpers all turn IOException into SaxWriterException so that event methods
    // declare no checked exceptions.
    try {
      _jsonWriter.writeStartArray();
    } catch (IOException e) {
      throw new SaxWriterException(this, e);
    }
  }

  protected void writeEndArray() {
    try {
      _jsonWriter.writeEndArray();
    } catch (IOException e) {
      throw new SaxWriterException(this, e);
    }
  }

  protected void writeStartObject() {
    try {
      _jsonWriter.writeStartObject();
    } catch (IOException e) {
      throw new SaxWriterException(this, e);
    }
  }

  protected void writeEndObject() {
    try {
      _jsonWriter.writeEndObject();
    } catch (IOException e) {
      throw new SaxWriterException(this, e);
    }
  }

  protected void writeValue(Schema schema, String value) {
    try {
      // Date and time-millis values arrive as text and stay JSON strings. Other ints are parsed (an
      // unsigned int as a long, to reach 4294967295), so text that is not numeric throws
      // NumberFormatException, which is not wrapped.
      if (AvroSchemaUtils.isIntType(schema) || AvroSchemaUtils.isUIntType(schema)) {
        if (AvroSchemaUtils.isDate(schema)) {
          _jsonWriter.writeString(value);
        }
        else if (AvroSchemaUtils.isTimeMillis(schema)) {
          _jsonWriter.writeString(value);
        }
        else {
          _jsonWriter.writeNumber(AvroSchemaUtils.isUIntType(schema) ? Long.parseLong(value) : Integer.parseInt(value));
        }
      }
      else if (AvroSchemaUtils.isLongType(schema)) {
        if (AvroSchemaUtils.isTimestampMillis(schema)) {
          _jsonWriter.writeString(value);
        }
        else {
          _jsonWriter.writeNumber(Long.parseLong(value));
        }
      }
      else if (AvroSchemaUtils.isFloatType(schema)) {
        _jsonWriter.writeNumber(Float.parseFloat(value));
      }
      else if (AvroSchemaUtils.isDoubleType(schema)) {
        _jsonWriter.writeNumber(Double.parseDouble(value));
      }
      else if (AvroSchemaUtils.isBooleanType(schema)) {
        _jsonWriter.writeBoolean(Boolean.parseBoolean(value));
      }
      else if (AvroSchemaUtils.isBytesType(schema)) {
        // Decimal bytes become a BigDecimal number, with empty text as 0; other bytes text is
        // parsed as a long.
        if (AvroSchemaUtils.isDecimal(schema)) {
          _jsonWriter.writeNumber(toBigDecimal(value));
        }
        else {
          _jsonWriter.writeNumber(Long.parseLong(value));
        }
      }
      else if (AvroSchemaUtils.isDecimal(schema)) {
        _jsonWriter.writeNumber(toBigDecimal(value));
      }
      else { // Strings or other value from text writer
        _jsonWriter.writeString(value);
      }
    } catch (IOException e) {
      throw new SaxWriterException(this, e);
    }
  }

  private BigDecimal toBigDecimal(String value) {
    // Null or empty text yields 0 instead of a NumberFormatException from the BigDecimal
    // constructor.
    return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
  }

  protected void writeNull() {
    try {
      _jsonWriter.writeNull();
    } catch (IOException e) {
      throw new SaxWriterException(this, e);
    }
  }

  protected void writeLiteral(String value) {
    try {
      _jsonWriter.writeString(value);
    } catch (IOException e) {
      throw new SaxWriterException(this, e);
    }
  }

  protected void writeFieldName(String name) {
    try {
      _jsonWriter.writeFieldName(name);
    } catch (IOException e) {
      throw new SaxWriterException(this, e);
    }
  }

  protected void endOfRow() {
    try {
      _jsonWriter.endOfRow();
    } catch (IOException e) {
      throw new SaxWriterException(this, e);
    }
  }

  /**
   * Produces for example "Attributes":{"id":"7"}; every attribute value is written as a JSON
   * string.
   */
  protected void writeXmlAttributesIfNeeded(Map<String, String> xmlAttributes) {
    if (xmlAttributes == null || xmlAttributes.size() == 0) {
      return;
    }

    writeFieldName(XML_ATTRIBUTES_FIELD_NAME);
    writeStartObject();

    xmlAttributes.forEach((k, v) -> {
      writeFieldName(k);
      writeLiteral(v);
    });

    writeEndObject();
  }

  // endregion

  // region: default values

  protected void writeImplicitDefault(Schema schema) {
    // Zero-like text is routed through writeValue so its type rules still apply: DOUBLE "0.0"
    // becomes the number 0.0, while an INT with a date type writes "0" as a string. Types not
    // listed write nothing.
    String value = null;
    switch (schema.getType()) {
      case ENUM:
        value = "";
        break;
      case STRING:
        if (AvroSchemaUtils.isDecimal(schema)) {
          value = "0.0";
        }
        else {
          value = "";
        }
        break;
      case BYTES:
        if (AvroSchemaUtils.isDecimal(schema)) {
          value = "0.0";
        }
        else {
          value = "0";
        }
        break;
      case INT:
      case LONG:
        value = "0";
        break;
      case FLOAT:
      case DOUBLE:
        value = "0.0";
        break;
      case BOOLEAN:
        value = "false";
        break;
      default:
        return;
    }
    writeValue(schema, value); // Relies on it supporting text values parse
  }

  /**
   * Returns true only when something was written. A declared default of "null" gives "" for string
   * fields and null otherwise; any other default, for example 5 on an int field, is written as
   * text "5" and parsed to the number 5.
   */
  private boolean writeExplicitDefault(JsonSaxWriterState state, Schema schema, ParentInfo parentInfo) {
    if (state.isArray()) {
      return false; // No defaults on arrays
    }
    if (parentInfo.getField() == null) {
      return false; // Not inside a field
    }
    Object defaultVal = AvroSchemaUtils.defaultVal(parentInfo.getField());

    if (defaultVal == null) {
      return false;
    }

    if (defaultVal.equals("null")) {
      if (schema.getType() == Schema.Type.STRING) {
        writeLiteral("");
      }
      else {
        writeNull();
      }
    }
    else {
      writeValue(schema, defaultVal.toString());
    }
    return true;
  }

  // endregion
}
