package org.talend.transform.io.idocs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

/**
 * The definition of an IDoc type, from its Avro schema. The tree fixes no schema markers, so the
 * records are told apart by their shape: the root record is the IDoc itself; a record whose
 * original name is EDI_DC40 is the control record; a record with no record field is a data
 * segment; any other record is a loop (a segment group). The fields of a segment lie back to back,
 * each as wide as its "talend.max.len"; {@link SapIDocsSegment} tells where they start in a line.
 * A segment is known by the original names of its field and of its record.
 */
public class SapIDocsIDoc {

    public static final String CONTROL_RECORD_NAME = "EDI_DC40"; //$NON-NLS-1$

    /**
     * Where a field lies among the fields of its segment.
     */
    public static class Coordinates {

        private final int _pos;

        private final int _len;

        public Coordinates(int pos, int len) {
            _pos = pos;
            _len = len;
        }

        public int getPos() {
            return _pos;
        }

        public int getLen() {
            return _len;
        }
    }

    private final Schema _schema;

    /** The fields of each segment by segment name, in order. */
    private final Map<String, Map<String, Coordinates>> _segments = new HashMap<>();

    /**
     * Counts per instance, so a new SapIDocsIDoc numbers from 1 again.
     */
    private int _docnum = 1;

    public SapIDocsIDoc(Schema schema, SapIDocsConfiguration config) {
        _schema = schema;
        addSegments(schema);
    }

    private void addSegments(Schema record) {
        for (Schema.Field field : record.getFields()) {
            // An array or optional segment field is judged by its inner record.
            Schema schema = AvroSchemaUtils.getInnerSchema(field.schema());
            if (isSegment(schema)) {
                Map<String, Coordinates> layout = new LinkedHashMap<>();
                int pos = 0;
                for (Schema.Field segmentField : schema.getFields()) {
                    // A field with a negative max length takes no width; e.g. widths 10, -1 and 4
                    // give positions 0, 10 and 10.
                    int len = Math.max(0, AvroSchemaUtils.getMaxLength(AvroSchemaUtils.getInnerSchema(segmentField.schema())));
                    layout.put(AvroSchemaUtils.getOriginalName(segmentField), new Coordinates(pos, len));
                    pos += len;
                }
                // Kept under both names: writing looks a segment up by element name, reading by
                // SEGNAM. When two segments share a name, the last one added wins.
                _segments.put(AvroSchemaUtils.getOriginalName(field), layout);
                _segments.put(AvroSchemaUtils.getOriginalName(schema), layout);
            } else if (isLoop(schema)) {
                // Loops are walked recursively, so segments nested at any depth get a layout.
                addSegments(schema);
            }
        }
    }

    static boolean isControlRecord(Schema schema) {
        return AvroSchemaUtils.isRecord(schema) && CONTROL_RECORD_NAME.equals(AvroSchemaUtils.getOriginalName(schema));
    }

    public boolean isDataSegment(Schema schema) {
        // The root is never a segment, even with no record field.
        if (!AvroSchemaUtils.isRecord(schema) || isControlRecord(schema) || schema.equals(_schema)) {
            return false;
        }
        for (Schema.Field field : schema.getFields()) {
            // A single record field makes it a loop.
            if (AvroSchemaUtils.isRecord(AvroSchemaUtils.getInnerSchema(field.schema()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true for the control record and the data segments
     */
    public boolean isSegment(Schema schema) {
        return isControlRecord(schema) || isDataSegment(schema);
    }

    public boolean isLoop(Schema schema) {
        // Any record other than the root and the segments is a loop, including the control
        // record's siblings that hold records.
        return AvroSchemaUtils.isRecord(schema) && !schema.equals(_schema) && !isSegment(schema);
    }

    /**
     * @return the fields of a segment by name, in order; null for an unknown segment
     */
    Map<String, Coordinates> getLayout(String segmentName) {
        return _segments.get(segmentName);
    }

    /**
     * @return the position of a field among the fields of its segment, -1 when unknown
     */
    public int getPosition(String segmentElemName, String fieldName) {
        Map<String, Coordinates> layout = _segments.get(segmentElemName);
        Coordinates coordinates = layout == null ? null : layout.get(fieldName);
        return coordinates == null ? -1 : coordinates.getPos();
    }

    /**
     * @return the number of the next IDoc, from 1
     */
    public int getAndIncrementDocnum() {
        // The first call returns 1, then 2, and so on.
        return _docnum++;
    }

    /**
     * @return the IDoc type: the original name of the root record
     */
    public String getIdoctyp() {
        return AvroSchemaUtils.getOriginalName(_schema);
    }
}
