/*
 * Builds Avro generic data from a stream of start/end events, one pair per schema node, and writes
 * each finished top-level record or map through a subclass-supplied `DatumWriter`. Open containers
 * live on four stacks (records, maps, dimension arrays, choice arrays), so nested values are
 * completed innermost first. Each finished value is attached to its enclosing container by a
 * `ValueAdder` picked from the kind of `ParentInfo`. `startWriter` must run before any event
 * because it creates the stacks and the datum writer, and `endWriter` drops them. Subclasses
 * decide how the datum writer is created and how a datum is written.
 */
package org.talend.transform.io.avro;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.file.DataFileWriter.AppendWriteException;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumWriter;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo.ParentDimensionInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentMapInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentRecordInfo;
import org.talend.transform.io.SaxWriterException;
import org.xml.sax.SAXException;

public abstract class AbstractAvroSaxWriter extends AbstractSaxWriter {

    /**
     * Only the starting capacity; the arrays grow as elements are added.
     */
    private static final int INITIAL_ARRAY_CAPACITY = 10;
    
    private final OutputStream _outputStream;

    /**
     * Created by `startWriter` through `createDatumWriter` and set back to null by `endWriter`.
     */
    protected DatumWriter<Object> _datumWriter;
    
    /**
     * Records still being filled. The top is the innermost open record, which `RecordValueAdder`
     * and `writeXmlAttributesIfNeeded` write into.
     */
    private Stack<GenericRecord> _records;

    private Stack<Map<String, Object>> _maps;
    
    private Stack<GenericArray<Object>> _dimensionArrays;
    
    /**
     * Arrays that collect the values of a union's array alternative when the union sits inside an
     * array whose element type is a choice.
     */
    private Stack<GenericArray<Object>> _choiceArrays;
    
    public AbstractAvroSaxWriter(Schema rootSchema, OutputStream outputStream) {
        super(rootSchema);
        
        _outputStream = outputStream;
    }

    /**
     * All four stacks start empty here. An event before this call would fail on a null stack. A
     * failure to build the datum writer is rethrown as `SaxWriterException`.
     */
    public void startWriter()  {
        try {
            _datumWriter = createDatumWriter(getRootSchema(), getOutputStream());
            
            _records = new Stack<>();
            
            _maps = new Stack<>();
            
            _dimensionArrays = new Stack<>();
            
            _choiceArrays = new Stack<>();
            
        } catch (SAXException e) {
            throw new SaxWriterException(this, e);
        }
    }
    
    public void endWriter()  {
        _datumWriter = null;
        
        _records = null;
        
        _maps = null;
        
        _dimensionArrays = null;
        
        _choiceArrays = null;
    }

    /**
     * The record is pushed first, because `writeXmlAttributesIfNeeded` peeks the top of `_records`
     * to attach the attributes.
     */
    public void startRecord(final Schema recordSchema, ParentInfo parentInfo)  {
        _records.push(new GenericData.Record(recordSchema));
        
        writeXmlAttributesIfNeeded();
    }

    /**
     * Unset fields get defaults before the record leaves, so it is complete whether it is written
     * or attached. A null still left in a field the schema does not allow surfaces from the Avro
     * datum writer as a `NullPointerException`; this is wrapped like I/O failures.
     */
    public void endRecord(Schema recordSchema, ParentInfo parentInfo)  {
        GenericRecord record = _records.pop();
        
        setDefaultValues(record);
        
        // A null parent marks a root value, which goes straight to the datum writer instead of
        // into a container.
        if (parentInfo==null) {
            try {
                write(_datumWriter, record);
            } catch (IOException e) {
                throw new SaxWriterException(this, e);
            } catch (NullPointerException e) {
                throw new SaxWriterException(this, e);
            } catch (AppendWriteException e) { 
                throw new SaxWriterException(this, e);
            } 
        } else {
            addValue(parentInfo, recordSchema, record, getValueAdder(parentInfo));
        }
    }
    
    public void startMap(final Schema mapSchema, ParentInfo parentInfo)  {
        _maps.push(new HashMap<String, Object>());
    }
    
    /**
     * Unlike records, maps get no default filling before being written or attached.
     */
    public void endMap(Schema mapSchema, ParentInfo parentInfo)  {
        Map<String, Object> map = _maps.pop();
        
        if (parentInfo==null) {
            try {
                write(_datumWriter, map);
            } catch (IOException e) {
                throw new SaxWriterException(this, e);
            } catch (NullPointerException e) {
                throw new SaxWriterException(this, e);
            } catch (AppendWriteException e) { 
                throw new SaxWriterException(this, e);
            } 
        } else {
            addValue(parentInfo, mapSchema, map, getValueAdder(parentInfo));
        }
    }

    /**
     * Attributes of a primitive element are stored on the record currently on top of `_records`,
     * not on the primitive itself.
     */
    public void startPrimitive(final Schema primitiveSchema, ParentInfo parentInfo) {
        writeXmlAttributesIfNeeded();
    }
    
    /**
     * Root-level primitive text has no container to go into and is dropped. Otherwise the
     * characters are converted according to the primitive schema, and any conversion or attach
     * failure becomes a `SaxWriterException`.
     */
    public void writePrimitive(Schema primitiveSchema, char[] ch, int start, int length, ParentInfo parentInfo) {
        if (parentInfo==null){
            return;
        }
        
        try
        {
            Object avroValue = AvroUtils.toAvroValue(primitiveSchema, ch, start, length);
            
            addValue(parentInfo, primitiveSchema, avroValue, getValueAdder(parentInfo));
            
        } catch (RuntimeException e) {
            throw new SaxWriterException(this, e);
        }       
    }
    
    /**
     * Attributes are kept only when the current record's schema has a field named "Attributes"
     * that `AvroSchemaUtils` marks as invisible. An attribute whose name is not a field of that
     * nested schema is skipped. With no record open, `peek` throws `EmptyStackException`, which is
     * wrapped like any other runtime failure.
     */
    public void writeXmlAttributesIfNeeded() {
        try {
            if (getXmlAttributes().size()<=0) {
                return;
            }
            
            GenericRecord record = _records.peek();
            
            Field attrsField = record.getSchema().getField("Attributes");
            
            if (attrsField==null || !AvroSchemaUtils.isInvisible(attrsField)) {
                return;
            }
            
            GenericData.Record attrsRecord = new GenericData.Record(attrsField.schema());
            
            Schema attrsSchema = attrsField.schema();
            
            getXmlAttributes().forEach((k,v) -> {
                
                Field attr = attrsSchema.getField(k);
                
                if (attr==null)
                    return;
                
                // Each attribute string is converted by the schema of its matching field, so "42"
                // becomes an int for an int field.
                Object avroValue = AvroUtils.toAvroValue(attr.schema(), v.toCharArray(), 0, v.length());
                
                attrsRecord.put(attr.pos(), avroValue);
            });
            
            // Attach to the current record
            record.put(attrsField.pos(), attrsRecord);
            
        } catch (RuntimeException e) {
            throw new SaxWriterException(this, e);
        }
    }
    
    /**
     * Nothing to finish here; the value was already attached in `writePrimitive`.
     */
    public void endPrimitive(Schema primitiveSchema, ParentInfo parentInfo) {
                
    }

    public void startDimension(final Schema dimensionSchema, ParentInfo parentInfo) {

        GenericArray<Object> array = new GenericData.Array<>(INITIAL_ARRAY_CAPACITY, dimensionSchema);

        _dimensionArrays.push(array);
    }

    /**
     * A dimension with no parent is popped and discarded; only record and map roots are ever
     * written.
     */
    public void endDimension(Schema dimensionSchema, ParentInfo parentInfo) {

        GenericArray<?> array = _dimensionArrays.pop();
        
        if (parentInfo==null) {
            return;        
        }
        
        addValue(parentInfo, dimensionSchema, array, getValueAdder(parentInfo));
    }

    /**
     * Only the first array member of the union is used. Unions with no array member push nothing,
     * and `endUnion` repeats the same test so pushes and pops stay paired.
     */
    public void startUnion(Schema unionSchema, ParentInfo parentInfo)  {
        
        // Array alternative in a choice should be considered like a dimension (Array in Array)
        
        Schema altSchema = getArrayAlternativeInChoice(unionSchema);
        
        if (altSchema!=null) {
            _choiceArrays.push(new GenericData.Array<>(INITIAL_ARRAY_CAPACITY, altSchema));
        }
    }
    
    public void endUnion(Schema unionSchema, ParentInfo parentInfo)  {
        Schema altSchema = getArrayAlternativeInChoice(unionSchema);
        
        if (altSchema!=null) {
            
            // An empty array means no element for the array alternative arrived inside this union,
            // so nothing is attached.
            GenericArray<Object> array = _choiceArrays.pop();
            
            if (array.isEmpty()) {
                return; // No value were written
            }
            
            addValue(parentInfo, altSchema, array, getValueAdder(parentInfo));
        }
    }
    
    /**
     * Fields are stored by position or key, not appended, so the order in which they arrive does
     * not matter.
     */
    @Override
    public boolean acceptsOutOfOrderFields() {
        return true;
    }
    
    @Override
    public boolean acceptsMapAsRoot() {
        return true;
    }
    
    /**
     * When the parent is an array of choices, a value whose own schema is the matching alternative
     * goes straight into the parent array. A value that matches through a different alternative
     * (such as an element of an array alternative) goes into the open choice array, which
     * `endUnion` later adds as one element. Under a plain choice parent, a value matching an array
     * alternative is appended to an array in the parent slot; any other match is stored as is.
     */
    private void addValue(ParentInfo parentInfo, Schema valueSchema, Object value, ValueAdder adder) {
        
        Schema parentSchema = AvroSchemaUtils.getMandatorySchema(parentInfo.getSchema());
        
        if (AvroSchemaUtils.isArray(parentSchema)) {
            if (AvroSchemaUtils.isChoice(parentSchema.getElementType())) {
                Schema altSchema = AvroSchemaUtils.getAlternativeBySchema(parentSchema.getElementType(), valueSchema);
                
                if (altSchema.equals(valueSchema)) {
                    adder.addArrayValue(parentSchema, value);
                } else {
                    _choiceArrays.peek().add(value);
                }
            } else {
                adder.addArrayValue(parentSchema, value);
            }
        } else if (AvroSchemaUtils.isChoice(parentSchema)) {
            
            Schema altSchema = AvroSchemaUtils.getAlternativeBySchema(parentSchema, valueSchema);
            
            if (AvroSchemaUtils.isArray(altSchema)) {
                adder.addArrayValue(altSchema, value);
            } else {
                adder.addValue(value);
            }
        } else {
            adder.addValue(value);
        }
    }
    
    /**
     * Each adder grabs the top of its stack when constructed, so it must be created while the
     * parent container is still open. Parent kinds other than record, map or dimension get null.
     */
    private ValueAdder getValueAdder(ParentInfo parentInfo) {
        if (parentInfo instanceof ParentRecordInfo) {
            return new RecordValueAdder(parentInfo);
        } else if (parentInfo instanceof ParentMapInfo) {
            return new MapValueAdder(parentInfo);
        } else if (parentInfo instanceof ParentDimensionInfo) {
            return new DimensionValueAdder(parentInfo);
        } else {
            return null;
        }
    }
    
    /**
     * Returns the first array-typed member of the union, or null when none is an array.
     */
    private Schema getArrayAlternativeInChoice(Schema unionSchema) {
        
        for (Schema altSchema : unionSchema.getTypes()) {
            if (AvroSchemaUtils.isArray(altSchema)) {
                return altSchema;
            }
        }
        
        return null;
    }
    
    /**
     * Only null fields are filled: nested records get a record with its own defaults, arrays get
     * an empty array, and other primitives get `AvroUtils`' default when it is not null. For
     * example, a record with only `name` set and fields `tags` (array) and `addr` (record with int
     * `zip`) ends with `tags` empty and `addr` holding the `zip` default.
     */
    private void setDefaultValues(GenericRecord parentRecord) {
        
        for (Field field : parentRecord.getSchema().getFields()) {
            
            if (parentRecord.get(field.name())!=null) {
                continue;
            }
            
            switch(field.schema().getType()) {
                case RECORD:
                    
                    setRecordDefaultValue(parentRecord, field);
                    
                    break;
                case ARRAY:
                    
                    setArrayDefaultValue(parentRecord, field);
                    
                    break;
                case MAP:
                    // left unset
                    break;
                // A union field, including a nullable one, stays null.
                case UNION:
                    // left unset
                    break;
                case FIXED:
                    // left unset
                    break;
                default:
                    setPrimitiveDefaultValue(parentRecord, field);
                    
                    break;
            }
        }
    }

    private void setPrimitiveDefaultValue(GenericRecord parentRecord, Field field) {
        Object defaultValue = AvroUtils.getPrimitiveDefaultValue(field.schema());

        if (defaultValue!=null) {
            parentRecord.put(field.name(), defaultValue);
        }
    }

    private void setArrayDefaultValue(GenericRecord parentRecord, Field field) {
        GenericData.Array<Object> array = new GenericData.Array<>(0, field.schema());
        parentRecord.put(field.name(), array);
    }

    /**
     * Recurses so that record fields nested at any depth also receive defaults before the record
     * is stored.
     */
    private void setRecordDefaultValue(final GenericRecord parentRecord, final Field field) {
        GenericData.Record record = new GenericData.Record(field.schema());

        setDefaultValues(record);

        parentRecord.put(field.pos(), record);
    }
    
    public OutputStream getOutputStream() {
        return _outputStream;
    }
    
    /**
     * Called once per finished root record or map, with the writer from `createDatumWriter`.
     */
    public abstract void write(DatumWriter<Object> datumWriter, Object datum) throws IOException;
    
    public abstract DatumWriter<Object> createDatumWriter(Schema schema, OutputStream outputStream) throws SAXException;
    
    /**
     * `addArrayValue` appends to an array in the parent slot; `addValue` sets the slot directly.
     */
    private interface ValueAdder {
        void addArrayValue(Schema arraySchema, Object value);
        void addValue(Object value);
    }
    
    private class RecordValueAdder implements ValueAdder {
        private final GenericRecord _r;
        private final Field _f;
        
        public RecordValueAdder(ParentInfo parentInfo) {
            _r = _records.peek();
            _f = parentInfo.getField();
        }
        
        @Override
        public void addArrayValue(Schema arraySchema, Object value) {
            
            // The array for a field is created lazily on its first element and reused by later
            // calls, so repeated elements append to the same array.
            GenericData.Array<Object> array = (GenericData.Array<Object>) _r.get(_f.pos());
            
            if (array==null) {
                array = new GenericData.Array<>(INITIAL_ARRAY_CAPACITY, arraySchema);
                _r.put(_f.pos(), array);
            }
            array.add(value);
        }

        @Override
        public void addValue(Object value) {
            _r.put(_f.pos(), value);
        }
    }
    
    private class MapValueAdder implements ValueAdder {
        private final Map<String, Object> _m;
        private final String _k;
        
        public MapValueAdder(ParentInfo parentInfo) {
            // Captures the map on top of `_maps` and the key for this entry from the parent info.
            _m = _maps.peek();
            _k = parentInfo.getKey();
        }
        
        @Override
        public void addArrayValue(Schema arraySchema, Object value) {
            
            GenericData.Array<Object> array = (GenericData.Array<Object>) _m.get(_k);
            
            if (array==null) {
                array = new GenericData.Array<>(INITIAL_ARRAY_CAPACITY, arraySchema);
                _m.put(_k, array);
            }
            array.add(value);
        }

        @Override
        public void addValue(Object value) {
            _m.put(_k, value);
        }
    }
    
    /**
     * The parent is itself an array, so both operations simply append and `arraySchema` is not
     * used.
     */
    private class DimensionValueAdder implements ValueAdder {
        private final GenericArray<Object> _d;
        
        public DimensionValueAdder(ParentInfo parentInfo) {
            _d = _dimensionArrays.peek();
        }
        
        @Override
        public void addArrayValue(Schema arraySchema, Object value) {
            _d.add(value);
        }

        @Override
        public void addValue(Object value) {
            _d.add(value);
        }
    }
}
