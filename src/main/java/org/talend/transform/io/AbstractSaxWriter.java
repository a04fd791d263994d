/*
 * Turns a stream of SAX events into calls on output hooks that subclasses implement, guided by an
 * Avro schema. Each start, end and text event goes to the current SaxWriterState, which returns
 * the next state and calls back into this class to push or pop record, union, map, entry, array
 * and primitive contexts on a shared stack. Every push and pop also moves an AvroLocationBuilder
 * path that appears in error messages and status reports, and each start or end hook gets a
 * ParentInfo built from the context just below the top. Records found through invisible fields are
 * opened implicitly as not started and are closed before the next explicit close or failed lookup.
 * Namespace prefixes come from each record schema's talend.xml.namespaces property and turn SAX
 * names into prefixed element names.
 */
package org.talend.transform.io;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.MiscUtils;
import org.talend.transform.io.context.DimensionContext;
import org.talend.transform.io.context.EntryContext;
import org.talend.transform.io.context.MapContext;
import org.talend.transform.io.context.PrimitiveContext;
import org.talend.transform.io.context.RecordContext;
import org.talend.transform.io.context.StateContext;
import org.talend.transform.io.context.UnionContext;
import org.talend.transform.io.utils.AttributesUtils;
import org.talend.transform.runtime.common.CommonConstants;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Subclasses supply the output through the abstract hooks, while the union and map entry hooks
 * default to doing nothing; all stack, state and attribute data lives in instance fields and is
 * reset only partly between documents.
 */
public abstract class AbstractSaxWriter extends DefaultHandler
        implements SaxWriterContext, SaxWriterEventInfo, SaxWriter {

    private final static Logger _log = LoggerFactory.getLogger(AbstractSaxWriter.class);

    private static final boolean _Trace = false;

    /**
     * Computed once when the class loads, so a later change of the log level does not switch the
     * transition tracing in the event handlers on or off.
     */
    private static boolean _isTracing = _Trace | _log.isDebugEnabled();

    private final Schema _rootSchema;

    /**
     * Open contexts with the innermost on top; the context that a new push hangs under sits at
     * index size minus 2.
     */
    private final Stack<StateContext> _context = new Stack<StateContext>();

    private final XmlNamespaceContext _xmlNsContext = new XmlNamespaceContext();

    /**
     * Value of the qualified field position attribute on the latest started element, or -1 when
     * absent; it picks between record fields that share a name.
     */
    private int _qualFieldPos;

    /**
     * Replaced by a fresh builder on each startDocument, so a path never carries over from an
     * earlier document.
     */
    private AvroLocationBuilder _locationBuilder;

    /**
     * Null until the first startDocument; startElement starts the document itself if it sees null
     * here.
     */
    private SaxWriterState _state;

    /**
     * Nil flag of the latest started element, set before the state transition so the state can
     * read it.
     */
    private boolean _isNilElement;

    /**
     * Holds only the attributes of the most recently started element; each startElement clears it
     * first.
     */
    private final Map<String, String> _xmlAttributes = new HashMap<String, String>();

    private SaxWriterErrorHandler _errorHandler;

    public AbstractSaxWriter(Schema schema) {
        _rootSchema = schema;
        // The root schema's prefixes are opened here, beneath the scopes that each record context
        // opens and closes.
        setSchemaNSPrefixes(schema);
    }

    @Override
    public void startDocument() throws SAXException {
        // A map root schema fails here, before any state is set, unless the subclass overrides
        // acceptsMapAsRoot.
        checkSchemaIsSupported();
        _state = SaxWriterState.DOCUMENT_BEGIN;
        _locationBuilder = new AvroLocationBuilder();
        trace("-> startWriter ");
        startWriter();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        SaxWriterState entryState = _state;
        final String startedElementName = toElementName(uri, localName, qName);

        // Looked up without a namespace; a value that is not an integer makes Integer.parseInt
        // throw NumberFormatException before any state change.
        int qualifierAttrIndex = atts.getIndex("", CommonConstants.QUALIFIED_FIELD_POSITION_ATTR);
        _qualFieldPos = qualifierAttrIndex == -1 ? -1 : Integer.parseInt(atts.getValue(qualifierAttrIndex));
        _isNilElement = AttributesUtils.hasNilAttribute(atts);
        // Lets the handler work even when the SAX source never called startDocument.
        if (_state == null) {
            startDocument();
        }
        // Attributes are stored before the transition so the state can read them through
        // getXmlAttributes.
        storeXmlAttributes(atts);
        _state = _state.startElement(startedElementName, this);
        if (_isTracing) {
            trace("startElement=" + startedElementName + ", " + entryState + "-->" + _state);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        SaxWriterState entryState = _state;
        final String elementName = toElementName(uri, localName, qName);
        _state = _state.endElement(elementName, this);
        if (_isTracing) {
            trace("endElement=" + elementName + ", " + entryState + "-->" + _state);
        }
    }

    @Override
    public void characters(char[] chars, int start, int len) throws SAXException {
        // Any exception from the state is rewrapped as a SAXException carrying the location path,
        // the current context's schema, the root schema name and the text with newlines shown as
        // \n.
        try {
            final SaxWriterState entryState = _state;
            _state = _state.characters(chars, start, len, this);
            if (_isTracing) {
                _log.debug("characters="
                        + new String(chars, start, len).replaceAll("\n", "\\\\n") + ", "
                        + entryState + "-->" + _state);
            }
        } catch (Exception e) {
            throw new SAXException(
                    Messages.getMessage("SaxWriter.CharacterWriteException", _locationBuilder, getCurrentContext()
                            .getSchema(), _rootSchema.getFullName(), new String(chars, start, len).replaceAll(
                            "\n", "\\\\n")), e);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Resets the state for the next document but leaves the context stack as it is.
        _state = SaxWriterState.DOCUMENT_BEGIN;
        if (_isTracing) {
            trace("-> endWriter ");
        }
        endWriter();
    }

    private StateContext getCurrentContext() {
        if (_context.isEmpty()) {
            return null;
        }
        return _context.peek();
    }

    private int getParentContextIndex() {
        // Called right after a push, this points at the parent of the new context; called before a
        // pop, at the parent of the closing one. With one context it is -1 and getParentInfo
        // returns null.
        return _context.size() - 2;
    }

    private void unsetContext(StateContext context) {

        // Dispatches to the private close for each context type; a context of any other type is
        // left on the stack.
        if (context instanceof RecordContext) {
            unsetCurrentRecord((RecordContext) context);
        } else if (context instanceof UnionContext) {
            unsetCurrentUnion((UnionContext) context);
        } else if (context instanceof MapContext) {
            unsetCurrentMap((MapContext) context);
        } else if (context instanceof EntryContext) {
            unsetCurrentEntry((EntryContext) context);
        } else if (context instanceof DimensionContext) {
            unsetCurrentDimension((DimensionContext) context);
        } else if (context instanceof PrimitiveContext) {
            unsetCurrentPrimitive((PrimitiveContext) context);
        }
    }

    /**
     * An empty stack counts as started, so callers only act when a real implicit context is on
     * top.
     */
    private boolean isCurrentContextStarted() {
        StateContext context = getCurrentContext();
        if (context != null && !context.isStarted()) {
            return false;
        }
        return true;
    }

    /**
     * Closes implicitly opened contexts innermost first, each with its end hook, until a started
     * context or an empty stack is on top. For example, two nested records pushed by
     * lookInInvisible are both closed, the inner one first.
     */
    public void unsetNotStartedElements() {
        StateContext context = getCurrentContext();
        while (context != null && !context.isStarted()) {
            unsetContext(context);
            context = getCurrentContext();
        }
    }

    /**
     * Used by the public unset methods so that an explicit close skips past implicit contexts and
     * reaches the one its state opened; the top must then be an instance of clazz or an
     * IllegalArgumentException is thrown.
     */
    private <T extends StateContext> T restoreStateContext(Class<T> clazz) {
        if (!isCurrentContextStarted()) {
            unsetNotStartedElements();
        }
        StateContext context = getCurrentContext();
        if (context == null || !clazz.isInstance(context)) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.UnexpectedContext",
                    context, clazz));
        }
        return (T) context;
    }

    @Override
    public void setCurrentRecord(Schema schema, SaxWriterState state) {
        setCurrentRecord(schema, state, true);
    }

    /**
     * The started flag is false only when lookInInvisible opens a record on its own. Prefixes are
     * opened before the push, and parent info is taken after it so that size minus 2 names the
     * enclosing context.
     */
    private void setCurrentRecord(Schema schema, SaxWriterState state, boolean started) {
        if (schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        if (schema.getType() != Schema.Type.RECORD) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.NotARecordSchema", schema));
        }
        setSchemaNSPrefixes(schema);
        pushContext(schema, new RecordContext(schema, state, acceptsOutOfOrderFields(), started));

        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startRecord " + schema.getFullName() + toString(parentInfo));
        }
        startRecord(schema, parentInfo);
    }

    @Override
    public SaxWriterState unsetCurrentRecord() {
        return unsetCurrentRecord(restoreStateContext(RecordContext.class));
    }

    /**
     * Parent info is read before the pop for the same index reason, and the prefix scope ends
     * before the pop to mirror setCurrentRecord; the result is the state saved when the record was
     * pushed.
     */
    private SaxWriterState unsetCurrentRecord(RecordContext recordContext) {

        final ParentInfo parentInfo = getCurrentParentInfo();

        if (_isTracing) {
            trace("-> endRecord " + recordContext.getSchema().getFullName() + toString(parentInfo));
        }
        endRecord(recordContext.getSchema(), parentInfo);
        unsetSchemaNSPrefixes();
        popContext();
        return recordContext.getReturnState();
    }

    @Override
    public SimpleEntry<Field, Schema> lookupFieldByName(String saxName) {
        RecordContext recordContext = getCurrentRecordContext();
        Field field = recordContext.lookupFieldFast(saxName, _qualFieldPos);

        if (field != null) {
            return new SimpleEntry<Schema.Field, Schema>(field, AvroSchemaUtils.getSchema(field));
        }

        // Fields are tested in the order getStartableFields returns them, so the first match wins
        // when several share a name.
        final List<Field> startableFields = getStartableFields();
        for (Field startableField : startableFields) {
            if (isMatch(saxName, startableField)) {
                return new SimpleEntry<Schema.Field, Schema>(startableField,
                        AvroSchemaUtils.getSchema(startableField));
            }
        }

        // Runs only after no direct match, so a visible field always beats one nested in an
        // invisible wrapper.
        for (Field candidateField : startableFields) {
            if (AvroSchemaUtils.isInvisible(candidateField)) {
                SimpleEntry<Field, Schema> res = lookInInvisible(saxName, candidateField);
                if (res != null) {
                    return res;
                }
            }
        }

        // The recursion ends because each retry pops one implicit context, and the stack is
        // finite.
        if (!isCurrentContextStarted()) {
            unsetContext(getCurrentContext());
            return lookupFieldByName(saxName);
        }
        return null;
    }

    /**
     * Walks the path found by the recursive search in insertion order, opening a not started
     * record for every entry but the last and returning the last. Example: invisible field A of
     * record type holding field B named "b" gives the path {A, B}; A is set as current field and
     * its record pushed, then B is returned with its inner schema. An invisible choice A whose
     * alternative is named "b" gives a one-entry path, so A and that alternative come back with
     * nothing pushed.
     */
    private SimpleEntry<Field, Schema> lookInInvisible(String saxName, Field invisibleField) {
        Map<Field, Schema> res = new LinkedHashMap<Schema.Field, Schema>();
        if (lookInInvisible(saxName, invisibleField, res)) {
            int i = 0;
            for (Entry<Field, Schema> entry : res.entrySet()) {
                Schema entrySchema = AvroSchemaUtils.getInnerSchema(entry.getValue());
                Field entryField = entry.getKey();
                i++;
                if (i == res.size()) {
                    return new SimpleEntry<Schema.Field, Schema>(entryField, entrySchema);
                } else if (AvroSchemaUtils.isRecord(entrySchema)) {
                    setCurrentField(entryField, entrySchema);
                    setCurrentRecord(entrySchema, SaxWriterState.RECORD, false);
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that adds a choice field with its matching alternative, or a record field
     * followed by the path inside it. A record branch that finds nothing removes its own entry, so
     * the map holds only the winning path. In the record branch the matching subfield is stored
     * with its inner schema.
     */
    private boolean lookInInvisible(String saxName, Field invisibleField, Map<Field, Schema> res) {
        Schema invisibleSchema = AvroSchemaUtils.getInnerSchema(invisibleField);
        if (AvroSchemaUtils.isChoice(invisibleSchema)) {
            Integer altIndex = AvroSchemaUtils.getAlternativeByName(invisibleSchema, saxName);
            if (altIndex != null) {
                res.put(invisibleField, invisibleSchema.getTypes().get(altIndex));
                return true;
            }
        } else if (AvroSchemaUtils.isRecord(invisibleSchema)) {
            res.put(invisibleField, invisibleSchema);
            for (Field subField : invisibleSchema.getFields()) {
                Schema fieldSchema = AvroSchemaUtils.getInnerSchema(subField);
                if (isMatch(saxName, subField)) {
                    res.put(subField, fieldSchema);
                    return true;
                } else if (AvroSchemaUtils.isInvisible(subField) && lookInInvisible(saxName, subField, res)) {
                    return true;
                }
            }
            res.remove(invisibleField);
        }
        return false;
    }

    /**
     * A qualifier of -1 accepts any field with a matching name; otherwise the position must match
     * too. Example: two fields named "x" at positions 1 and 2 with a qualifier of 2 match only the
     * second.
     */
    private boolean isMatch(String saxName, Field field) {
        if (AvroSchemaUtils.isFieldName(saxName, field)) {
            if (_qualFieldPos > -1) {
                if (_qualFieldPos == field.pos()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public Schema getCurrentRecordSchema() {
        RecordContext context = getCurrentRecordContext();
        return context == null ? null : context.getSchema();
    }

    @Override
    public void setCurrentField(Field field, Schema schema) {
        final RecordContext context = getCurrentRecordContext();
        context.setFieldPos(field.pos());
        Schema fieldSchema = AvroSchemaUtils.getInnerSchema(field);
        if (AvroSchemaUtils.isChoice(fieldSchema)) {
            Integer altIndex = fieldSchema.getIndexNamed(schema.getFullName());
            context.setAlternativeIndex(altIndex == null ? -1 : altIndex);
        } else {
            context.setAlternativeIndex(-1);
        }
    }

    /**
     * An empty list when no record is open, so callers can loop without a null check.
     */
    @Override
    public List<Field> getStartableFields() {
        final RecordContext recordContext = getCurrentRecordContext();
        if (recordContext == null) {
            return new ArrayList<Field>();
        }
        return recordContext.getStartableFields();
    }

    /**
     * Walks down from the top, so it finds the nearest enclosing record even beneath union, entry
     * or primitive contexts; null on an empty stack or when no record is open.
     */
    private RecordContext getCurrentRecordContext() {

        StateContext context = getCurrentContext();
        int i = _context.size() - 1;
        while (context != null && !(context instanceof RecordContext)) {
            context = --i < 0 ? null : _context.get(i);
        }
        if (context == null) {
            return null;
        }
        return (RecordContext) context;
    }

    @Override
    public void setCurrentUnion(Schema schema, SaxWriterState state) {
        pushContext(schema, new UnionContext(schema, state));

        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startUnion " + schema + toString(parentInfo));
        }
        startUnion(schema, parentInfo);
    }

    @Override
    public SaxWriterState unsetCurrentUnion() {
        return unsetCurrentUnion(restoreStateContext(UnionContext.class));
    }

    private SaxWriterState unsetCurrentUnion(UnionContext unionContext) {

        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> endUnion " + unionContext.getSchema() + toString(parentInfo));
        }
        endUnion(unionContext.getSchema(), parentInfo);
        popContext();
        return unionContext.getReturnState();
    }

    @Override
    public Schema getCurrentUnionSchema() {

        UnionContext context = getCurrentUnionContext();
        return context == null ? null : context.getSchema();
    }

    @Override
    public Integer lookupAlternativeByName(String altName) {
        return AvroSchemaUtils.getAlternativeByName(getCurrentUnionSchema(), altName);
    }

    /**
     * Looks only at the top of the stack, unlike the record lookup, so it returns null as soon as
     * anything else is pushed above the union.
     */
    private UnionContext getCurrentUnionContext() {
        StateContext context = getCurrentContext();
        if (context == null) {
            return null;
        }
        if (context instanceof UnionContext) {
            return (UnionContext) context;
        }
        return null;
    }

    @Override
    public void setCurrentAlternative(int altIndex) {
        // Relies on the union being on top; otherwise the lookup gives null.
        getCurrentUnionContext().setAlternativeIndex(altIndex);
    }

    @Override
    public void setCurrentMap(Schema schema, SaxWriterState state) {
        if (schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        if (schema.getType() != Schema.Type.MAP) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.NotAMapSchema", schema));
        }
        pushContext(schema, new MapContext(schema, state));

        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startMap " + schema + toString(parentInfo));
        }
        startMap(schema, parentInfo);
    }

    @Override
    public SaxWriterState unsetCurrentMap() {
        return unsetCurrentMap(restoreStateContext(MapContext.class));
    }

    private SaxWriterState unsetCurrentMap(MapContext mapContext) {
        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> endMap " + mapContext.getSchema() + toString(parentInfo));
        }
        endMap(mapContext.getSchema(), parentInfo);
        popContext();
        return mapContext.getReturnState();
    }

    @Override
    public void setCurrentEntry(Schema valueSchema, SaxWriterState state) {
        if (valueSchema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        pushContext(valueSchema, new EntryContext(valueSchema, state));
    }

    @Override
    public void writeKey(char[] chars, int start, int len) {
        EntryContext context = getCurrentEntryContext();
        String key = new String(chars, start, len);
        context.setKey(key);
        updateEntryLocation(key);

        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startMapEntry " + context.getSchema() + toString(parentInfo));
        }
        startMapEntry(context.getSchema(), parentInfo);
    }

    @Override
    public SaxWriterState unsetCurrentEntry() {
        return unsetCurrentEntry(restoreStateContext(EntryContext.class));
    }

    private SaxWriterState unsetCurrentEntry(EntryContext entryContext) {

        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> endMapEntry " + entryContext.getSchema() + toString(parentInfo));
        }
        endMapEntry(entryContext.getSchema(), parentInfo);
        popContext();
        return entryContext.getReturnState();
    }

    @Override
    public Schema getCurrentMapSchema() {
        final MapContext context = getCurrentMapContext();
        return context == null ? null : context.getSchema();
    }

    @Override
    public Schema getCurrentMapValueSchema() {
        final EntryContext context = getCurrentEntryContext();
        return context == null ? null : context.getSchema();
    }

    private MapContext getCurrentMapContext() {

        StateContext context = getCurrentContext();
        if (context == null) {
            return null;
        }
        if (context instanceof MapContext) {
            return (MapContext) context;
        }
        return null;
    }

    private EntryContext getCurrentEntryContext() {

        StateContext context = getCurrentContext();
        if (context == null) {
            return null;
        }
        if (context instanceof EntryContext) {
            return (EntryContext) context;
        }
        return null;
    }

    @Override
    public void setCurrentPrimitive(Schema schema, SaxWriterState state) {

        if (schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        pushContext(schema, new PrimitiveContext(schema, state));

        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startPrimitive " + schema + toString(parentInfo));
        }
        startPrimitive(schema, parentInfo);
    }

    @Override
    public void writePrimitive(char[] chars, int start, int len) {

        final StateContext primitiveContext = getCurrentContext();
        if (primitiveContext == null || !(primitiveContext instanceof PrimitiveContext)) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.UnexpectedContext",
                    primitiveContext, PrimitiveContext.class));
        }

        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> writePrimitive " + primitiveContext.getSchema() + toString(parentInfo));
        }
        writePrimitive(primitiveContext.getSchema(), chars, start, len, parentInfo);
    }

    @Override
    public SaxWriterState unsetCurrentPrimitive() {
        return unsetCurrentPrimitive(restoreStateContext(PrimitiveContext.class));
    }

    private SaxWriterState unsetCurrentPrimitive(PrimitiveContext primitiveContext) {
        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> endPrimitive " + primitiveContext.getSchema() + toString(parentInfo));
        }
        endPrimitive(primitiveContext.getSchema(), parentInfo);
        popContext();
        return primitiveContext.getReturnState();
    }

    @Override
    public void setCurrentDimension(Schema schema, SaxWriterState state) {

        if (schema == null) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.SchemaNotFound"));
        }
        if (schema.getType() != Schema.Type.ARRAY) {
            throw new IllegalArgumentException(Messages.getMessage("SaxWriter.NotAnArraySchema", schema));
        }
        pushContext(schema, new DimensionContext(schema, state));

        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> startDimension " + schema + toString(parentInfo));
        }
        startDimension(schema, parentInfo);
    }

    @Override
    public SaxWriterState unsetCurrentDimension() {
        return unsetCurrentDimension(restoreStateContext(DimensionContext.class));
    }

    private SaxWriterState unsetCurrentDimension(DimensionContext dimensionContext) {
        final ParentInfo parentInfo = getCurrentParentInfo();
        if (_isTracing) {
            trace("-> endDimension " + dimensionContext.getSchema() + toString(parentInfo));
        }
        endDimension(dimensionContext.getSchema(), parentInfo);
        popContext();
        return dimensionContext.getReturnState();
    }

    @Override
    public Schema getCurrentDimensionSchema() {
        return getCurrentContext().getSchema();
    }

    private ParentInfo getCurrentParentInfo() {
        return getParentInfo(getParentContextIndex());
    }

    /**
     * Builds the description that hooks use for the context at index, recursing downward for
     * unions and arrays and upward for maps. A negative index means no parent.
     */
    private ParentInfo getParentInfo(int index) {
        if (index < 0) {
            return null;
        }
        final StateContext parentContext = _context.get(index);
        if (parentContext instanceof RecordContext) {
            RecordContext recordContext = (RecordContext) parentContext;
            Field field = recordContext.getCurrentField();
            // A union schema is reported only when the field's current alternative was resolved by
            // setCurrentField.
            return new ParentRecordInfo(field)
                    .setAltIndex(recordContext.getAlternativeIndex())
                    .setUnionSchema(
                            recordContext.getAlternativeIndex() == -1 ? null
                                    : AvroSchemaUtils.getInnerSchema(field));
        } else if (parentContext instanceof UnionContext) {
            final UnionContext unionContext = (UnionContext) parentContext;
            ParentInfo pi = null;
            // A union at the bottom of the stack gets a fresh ParentUnionInfo; a nested one reuses
            // the info of its own parent and overlays its alternative index, explicit flag and
            // schema. So a union under a record reports that record's field plus the union's
            // choice.
            if (index == 0) {
                pi = new ParentUnionInfo();
            } else {
                pi = getParentInfo(index - 1);
            }
            return pi
                    .setAltIndex(unionContext.getAlternativeIndex())
                    .setExplicitUnion(true)
                    .setUnionSchema(unionContext.getSchema());
        } else if (parentContext instanceof EntryContext) {
            String key = ((EntryContext) parentContext).getKey();
            return new ParentMapInfo(key, parentContext.getSchema());
        } else if (parentContext instanceof MapContext) {
            // The context above a map is its entry, so a map parent is reported as that entry with
            // its key and value schema.
            return getParentInfo(index + 1);
        } else if (parentContext instanceof DimensionContext) {
            // Wraps whatever encloses the array, which is null when the array is at the bottom.
            return new ParentDimensionInfo(getParentInfo(index - 1), parentContext.getSchema());
        }

        // Reached by a primitive context, or any other type, in the parent position.
        throw new IllegalArgumentException(Messages.getMessage("SaxWriter.InvalidParentContext", parentContext));
    }

    private void storeXmlAttributes(Attributes atts) {

        // Attributes from earlier elements are dropped so getXmlAttributes only shows the current
        // element.
        _xmlAttributes.clear();

        for (int i = 0; i < atts.getLength(); i++) {
            // Internal attributes are skipped here; the rest are keyed by their prefixed name
            // through toElementName.
            if (!isInternalXmlAttribute(atts.getLocalName(i))) {
                String attrName = toElementName(atts.getURI(i), atts.getLocalName(i), atts.getQName(i));
                _xmlAttributes.put(attrName, atts.getValue(i));
            }
        }
    }

    private void setSchemaNSPrefixes(Schema schema) {
        _xmlNsContext.start(schema.getProp("talend.xml.namespaces"));
    }

    private void unsetSchemaNSPrefixes() {
        _xmlNsContext.end();
    }

    public String toElementName(String uri, String localName, String qName) {

        // With both URI and local name present, the prefix mapped to the URI is used; example: URI
        // "urn:a" mapped to prefix "a" with local name "item" gives "a:item", and no mapping gives
        // "item". Otherwise the SAX qName is returned unchanged.
        if (!MiscUtils.isBlank(uri) && !MiscUtils.isBlank(localName)) {
            String prefix = _xmlNsContext.getPrefix(uri);
            return MiscUtils.isBlank(prefix) ? localName : prefix + ":" + localName;
        }
        return qName;
    }

    @Override
    public boolean isXmlAttributesWrapper() {
        // Checks the nearest record, not the top of the stack.
        Schema schema = getCurrentRecordSchema();
        return AvroSchemaUtils.isXmlAttributesWrapper(schema);
    }

    @Override
    public void writeXmlAttributesWrappedPrimitive(char[] chars, int start, int len) {
        Schema schema = getCurrentRecordSchema();
        Field primField = schema.getFields().get(0);
        setCurrentField(primField, primField.schema());
        setCurrentPrimitive(primField.schema(), SaxWriterState.RECORD);
        writePrimitive(chars, start, len);
        unsetCurrentPrimitive();
    }

    private void pushContext(Schema schema, StateContext context) {
        // The location is started from the old top before the push, because startLocation names
        // the segment after the enclosing context.
        startLocation(schema);
        _context.push(context);
    }

    private void popContext() {
        // Popping first makes the enclosing context the top again, so endLocation closes the same
        // kind of segment startLocation opened.
        _context.pop();
        endLocation();
    }

    /**
     * Empty stack starts the root, a record adds its current field name, a map adds "{key}", a
     * union its alternative index and an array "[]"; entry and primitive parents add no segment.
     */
    private void startLocation(Schema schema) {
        StateContext context = getCurrentContext();
        if (context == null) {
            _locationBuilder.startRoot(schema.getName());
        } else if (context instanceof RecordContext) {
            RecordContext recordContext = (RecordContext) context;
            Field field = recordContext.getCurrentField();
            _locationBuilder.startField(field.name());
        } else if (context instanceof MapContext) {
            _locationBuilder.startField("{key}");
        } else if (context instanceof UnionContext) {
            int altIndex = ((UnionContext) context).getAlternativeIndex();
            _locationBuilder.startAlternative(altIndex);
        } else if (context instanceof DimensionContext) {
            _locationBuilder.startField("[]");
        }
    }

    /**
     * Mirrors startLocation case by case so that every segment it opened is closed on the matching
     * pop.
     */
    private void endLocation() {
        StateContext context = getCurrentContext();
        if (context == null) {
            _locationBuilder.endRoot();
        } else if (context instanceof RecordContext) {
            _locationBuilder.endField();
        } else if (context instanceof MapContext) {
            _locationBuilder.endField();
        } else if (context instanceof UnionContext) {
            _locationBuilder.endAlternative();
        } else if (context instanceof DimensionContext) {
            _locationBuilder.endField();
        }
    }

    private void updateEntryLocation(String fieldName) {
        // Replaces the last segment, which writeKey expects to be the "{key}" placeholder.
        _locationBuilder.endField();
        _locationBuilder.startField(fieldName);
    }

    public String getCurrentLocation() {
        return _locationBuilder.toString();
    }

    public abstract void startWriter();

    public abstract void startRecord(Schema schema, ParentInfo parentInfo);

    public abstract void endRecord(Schema schema, ParentInfo parentInfo);

    public abstract void startMap(Schema schema, ParentInfo parentInfo);

    public abstract void endMap(Schema schema, ParentInfo parentInfo);

    public abstract void startPrimitive(Schema schema, ParentInfo parentInfo);

    public abstract void endPrimitive(Schema schema, ParentInfo parentInfo);

    public abstract void writePrimitive(Schema primitiveSchema, char[] chars, int start, int len,
            ParentInfo parentInfo);

    public abstract void startDimension(Schema schema, ParentInfo parentInfo);

    public abstract void endDimension(Schema schema, ParentInfo parentInfo);

    public abstract void endWriter();

    /**
     * Passed to each RecordContext when it is created.
     */
    public abstract boolean acceptsOutOfOrderFields();

    /**
     * Checked by startDocument; a map root schema is rejected while this stays false.
     */
    public boolean acceptsMapAsRoot() {
        return false;
    }

    /**
     * The union and map entry hooks below do nothing by default, so subclasses override only what
     * they need.
     */
    public void startUnion(Schema schema, ParentInfo parentInfo) {
    }

    public void endUnion(Schema schema, ParentInfo parentInfo) {
    }

    public void startMapEntry(Schema valueSchema, ParentInfo parentInfo)  {
    }

    public void endMapEntry(Schema valueSchema, ParentInfo parentInfo)  {
    }

    public SaxWriterState getState() {
        return _state;
    }

    @Override
    public Schema getRootSchema() {
        return _rootSchema;
    }

    public XmlNamespaceContext getXmlNamespaceContext() {
        return _xmlNsContext;
    }

    @Override
    public void setErrorHandler(SaxWriterErrorHandler e) {
        _errorHandler = e;
    }

    @Override
    public SaxWriterErrorHandler getErrorHandler() {
        return _errorHandler;
    }

    /**
     * Goes to the error handler when one is set, otherwise only to the log; the number is kept
     * only in the handler case.
     */
    public void signalWarning(int num, String msg) {
        if (_errorHandler == null) {
            _log.warn(msg);
        } else {
            _errorHandler.warning(new SaxWriterError(num, msg));
        }
    }

    public void signalError(int num, String msg) {
        if (_errorHandler == null) {
            _log.error(msg);
        } else {
            _errorHandler.error(new SaxWriterError(num, msg));
        }
    }

    private void checkSchemaIsSupported() throws SAXException {
        // Uses representation in the message, so it names the output format rather than the full
        // class.
        if (AvroSchemaUtils.isMap(_rootSchema) && !acceptsMapAsRoot()) {
            throw new SAXException(Messages.getMessage("SaxWriter.UnsupportedSchema", representation(),
                    _rootSchema.getType()));
        }
    }

    public static boolean isTracing() {
        return _isTracing;
    }

    @Override
    public String toString() {
        return reportStatus();
    }

    @Override
    public String reportStatus() {
        StringBuilder sb = new StringBuilder();
        // Relies on _state being set, which happens at startDocument.
        sb.append("state").append(": ").append(_state.toString());
        sb.append(", ").append("current context").append(": ").append(getCurrentContext());
        if (!_locationBuilder.isEmpty()) {
            sb.append(", ").append("element").append(": ").append(_locationBuilder);
        }
        return sb.toString();
    }

    public void trace(String msg, Object... args) {
        // Checks the log level at each call, unlike the _isTracing flag fixed at class load.
        if (_log.isDebugEnabled()) {
            _log.debug(msg, args);
        }
    }

    private String toString(ParentInfo parentInfo) {
        return parentInfo == null ? "" : ", " + parentInfo.toString();
    }

    /**
     * Takes the class name up to "SaxWriter" in upper case, for example "CsvSaxWriter" gives
     * "CSV"; a name without "SaxWriter" is returned as it is.
     */
    private String representation() {
        String s = getClass().getSimpleName();
        int pos = s.indexOf("SaxWriter");
        return pos == -1 ? s : s.substring(0, pos).toUpperCase();
    }

    public boolean isNilElement() {
        return _isNilElement;
    }

    /**
     * Setter that shares the getter's name and overwrites the nil flag read from the element.
     */
    public void isNilElement(boolean _isNilElement) {
        this._isNilElement = _isNilElement;
    }

    /**
     * Returns the live map, whose content is cleared and refilled at the next startElement.
     */
    public Map<String, String> getXmlAttributes() {
        return _xmlAttributes;
    }
}
