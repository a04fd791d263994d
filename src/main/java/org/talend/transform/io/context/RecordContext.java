package org.talend.transform.io.context;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.SaxWriterState;

/**
 * A record: keeps which field is being written and how many times each field occurred, so that
 * only the fields that may still come are startable. Unless the writer accepts fields out of
 * order, a field may not come after a later one; a field may not occur more than its max occurs
 * (one for a field that is not an array, the array's {@code talend.max.occurs} otherwise, no limit
 * when unset).
 */
public class RecordContext extends StateContext {

    private final boolean _acceptsOutOfOrderFields;

    private final List<Field> _fields;

    /**
     * Occurrence count of each field, indexed by field position.
     */
    private final int[] _occurs;

    /**
     * -1 until a field starts.
     */
    private int _fieldPos = -1;

    /**
     * Not reset by setFieldPos, so it must be set again for each new field.
     */
    private int _alternativeIndex = -1;

    public RecordContext(Schema schema, SaxWriterState returnState, boolean acceptsOutOfOrderFields,
            boolean started) {
        // Started is false for an invisible field's record, which has no element of its own.
        super(schema, returnState, started);
        _acceptsOutOfOrderFields = acceptsOutOfOrderFields;
        _fields = schema.getFields();
        _occurs = new int[_fields.size()];
    }

    /**
     * The quick lookup: the field at the qualified position if given, else the current field
     * again (a repeated array field), else the next field.
     * 
     * @param qualFieldPos the field position the element names, -1 if none
     * @return the field, or null if none of those fits (the caller then searches the startable
     *         fields)
     */
    public Field lookupFieldFast(String saxName, int qualFieldPos) {
        // A qualified position out of range gives null without trying any other field.
        if (qualFieldPos > -1) {
            return qualFieldPos < _fields.size() ? match(saxName, _fields.get(qualFieldPos)) : null;
        }
        // The current field is tried first so that a repeated array field keeps matching, e.g. a
        // third row after two.
        Field field = _fieldPos > -1 ? match(saxName, _fields.get(_fieldPos)) : null;
        // While _fieldPos is -1, this tries field 0.
        if (field == null && _fieldPos + 1 < _fields.size()) {
            field = match(saxName, _fields.get(_fieldPos + 1));
        }
        return field;
    }

    private Field match(String saxName, Field field) {
        return AvroSchemaUtils.isFieldName(saxName, field) && isStartable(field) ? field : null;
    }

    /**
     * @return the fields that may start now, in schema order
     */
    public List<Field> getStartableFields() {
        List<Field> fields = new ArrayList<>();
        for (Field field : _fields) {
            if (isStartable(field)) {
                fields.add(field);
            }
        }
        return fields;
    }

    private boolean isStartable(Field field) {
        // Unless out-of-order fields are accepted, an earlier field is closed once a later one has
        // started. The current field itself stays startable.
        if (!_acceptsOutOfOrderFields && field.pos() < _fieldPos) {
            return false;
        }
        int maxOccurs = AvroSchemaUtils.getMaxOccurs(field);
        // A negative max occurs means no limit. With max 1, a field is startable only while its
        // count is 0.
        return maxOccurs < 0 || _occurs[field.pos()] < maxOccurs;
    }

    /**
     * Starts the field at the position: it becomes the current field and occurs once more.
     */
    public void setFieldPos(int fieldPos) {
        // No startability check is done here.
        _fieldPos = fieldPos;
        // Counts only grow, so each start counts against the max occurs.
        _occurs[fieldPos]++;
    }

    public Field getCurrentField() {
        return _fieldPos < 0 ? null : _fields.get(_fieldPos);
    }

    /**
     * @return the alternative chosen for the current field when it is a choice, -1 otherwise
     */
    public int getAlternativeIndex() {
        return _alternativeIndex;
    }

    public void setAlternativeIndex(int alternativeIndex) {
        _alternativeIndex = alternativeIndex;
    }

    @Override
    public String toString() {
        Field field = getCurrentField();
        return super.toString() + (field == null ? "" : "." + field.name());
    }
}
