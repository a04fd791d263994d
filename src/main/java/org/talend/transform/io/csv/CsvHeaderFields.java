package org.talend.transform.io.csv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;

/**
 * The columns of a CSV output: the primitive fields of a record schema and of its nested records
 * (an invisible Attributes record holding the XML attributes among them), in schema order, each
 * found by its location as {@code AbstractSaxWriter.getCurrentLocation()} gives it, e.g.
 * "/row/Attributes/id". Arrays, maps and choices are no columns.
 */
public class CsvHeaderFields {

    /**
     * Column names in column order; a column's index here is its position.
     */
    private final List<String> _names = new ArrayList<>();

    /**
     * Maps each column's location to its index in _names.
     */
    private final Map<String, Integer> _positions = new HashMap<>();

    /**
     * @param qualifiedNames true to name the columns by their locations, false by their fields'
     *            original names
     */
    public CsvHeaderFields(Schema rootRecordSchema, boolean qualifiedNames) {
        // For a root record "row" with a field "id", the location is "/row/id".
        addColumns(rootRecordSchema, "/" + rootRecordSchema.getName(), qualifiedNames);
    }

    private void addColumns(Schema record, String location, boolean qualifiedNames) {
        for (Field field : record.getFields()) {
            Schema schema = AvroSchemaUtils.getMandatorySchema(field.schema());
            String fieldLocation = location + "/" + field.name();
            if (AvroSchemaUtils.isRecord(schema)) {
                // A nested record adds no column of its own; its fields take its place, which
                // keeps schema order.
                addColumns(schema, fieldLocation, qualifiedNames);
            } else if (AvroSchemaUtils.isPrimitiveType(schema, false) || AvroSchemaUtils.isEnum(schema)) {
                // The position is taken before the name is added, so it equals the new name's
                // index.
                _positions.put(fieldLocation, _names.size());
                // With unqualified names, fields of different nested records can give two columns
                // the same name.
                _names.add(qualifiedNames ? fieldLocation : AvroSchemaUtils.getOriginalName(field));
            }
        }
    }

    public int size() {
        return _names.size();
    }

    /**
     * @return the default header of the configuration split at its delimiter, unless it is empty
     *         or the configuration generates the header: then the column names
     */
    public String[] getHeader(CsvConfiguration config) {
        String header = config.getDefaultHeader();
        if (config.isGenerateDefaultHeader() || header == null || header.isEmpty()) {
            return _names.toArray(new String[0]);
        }
        // Pattern.quote matches the delimiter literally, e.g. "|". The limit of -1 keeps trailing
        // empty names, so "a;b;" with ";" gives three names. The count need not match size().
        return header.split(Pattern.quote(config.getDelimiter()), -1);
    }

    /**
     * @return the column of the location, -1 when it is none
     */
    public int getFieldPosition(String avroLocation) {
        Integer position = _positions.get(avroLocation);
        return position == null ? -1 : position;
    }
}
