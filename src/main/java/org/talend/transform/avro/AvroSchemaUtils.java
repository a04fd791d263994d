package org.talend.transform.avro;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Parser;
import org.apache.avro.Schema.Type;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DatumReader;
import org.talend.transform.schema.SchemaExpressionConstants;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;
import org.xml.sax.InputSource;

/**
 * Utility class to manipulate Avro Schemas
 */
public class AvroSchemaUtils {

    public static final String LOGICAL_TYPE_PROP = "logicalType";
    public static final String LOGICAL_TYPE_DECIMAL = "decimal";
    public static final String LOGICAL_TYPE_DATE = "date";
    public static final String LOGICAL_TYPE_DURATION = "duration";
    public static final String LOGICAL_TYPE_TIME_MILLIS = "time-millis";
    public static final String LOGICAL_TYPE_TIMESTAMP_MILLIS = "timestamp-millis";
    public static final String LOGICAL_TYPE_DECIMAL_PRECISION = "precision";
    public static final String LOGICAL_TYPE_DECIMAL_SCALE = "scale";

    public static final String DEFAULT_VALUE_NULL = "null";

    /**
     * The Avro duration logical type is stored as 12 bytes: three 4-byte counts, for months, days
     * and milliseconds.
     */
    public static final int AVRO_DURATION_FIXED_SIZE = 12;

    private static final int BUF_SIZE = 16 * 1024;

    /**
     * The TYPE_NAME_COLLISION_SUFFIX_SEPARATOR is used to separate the suffix part in the new type name. For example, in the following schema {
     * "type" : "record", "namespace": "ns", "name" : "superRecord", "fields": [ { "name": "p1", "type": { "type": "record", "name": "subRecord",
     * "fields": [ { "name": "f1", "type": "int" } ] } }, { "name": "p2", "type": { "type": "record", "name": "subRecord", "fields": [ { "name":
     * "f21", "type": "string" } ] } } ] }
     *
     * The Type "ns.subRecord" would be attached to both p1 and p2.
     *
     * In this case we rename the second type to "subRecord__1". If we have more than two we rename further with each increasing the suffix (the
     * third Schema will be "subRecord__2")
     */
    private static final String TYPE_NAME_COLLISION_SUFFIX_SEPARATOR = "__";

    /**
     * To prevent field name collisions if you create multiple fields with avroName translation, we append _n where n is unique counter for this
     * field name
     */
    private static final String FIELD_NAME_COLLISION_SUFFIX_SEPARATOR = "_";

    /**
     * File header for Avro binary files with imbedded Schema. File contains: 4 bytes: 'O', 'b', 'j', 1.
     */
    public static byte[] IMBEDDED_SCHEMA_MAGIC_MARKER = { (byte) 'O', (byte) 'b', (byte) 'j', (byte) 1 };

    /**
     * Enum side-lists are stored as one string joined by this character. Because split takes a
     * regex, the escaped form below is used for splitting.
     */
    public final static String ENUM_PROPS_SEPARATOR = "|";

    private static final String ENUM_PROPS_SEPARATOR_REGEX = "\\|";

    private AvroSchemaUtils() {
        // Utility class
    }

    /**
     * parse the schema from a JAXP Input source
     *
     * @param schemaSource Avro Schema can be represented in Json format in a byte stream/ character stream or a URL to an avsc file in system id.
     * @return Parsed schema.
     */
    public static Schema parseSchema(InputSource schemaSource) throws IOException {
        return parseSchema(schemaSource, new Parser());
    }

    /**
     * parse the schema from a JAXP Input source
     *
     * @param schemaSource Avro Schema can be represented in Json format in a byte stream/ character stream or a URL to an avsc file in system id.
     * @param parser Parser of the Schema with options such as no validation.
     * @return Parsed schema.
     */
    public static Schema parseSchema(InputSource schemaSource, Parser parser) throws IOException {
        // The sources are tried in order: byte stream, then character stream, then system id. If
        // the InputSource has none of these set, null is returned.
        Schema schema = null;
        if (schemaSource.getByteStream() != null) {
            schema = parseSchema(schemaSource.getByteStream(), parser);
        } else if (schemaSource.getCharacterStream() != null) {
            schema = parser.parse(getStringFromReader(schemaSource.getCharacterStream()));
        } else if (schemaSource.getSystemId() != null) {
            // The system id is read as a URL, so it must have a scheme such as file: or http:. The
            // same check for embedded or JSON schema applies to it.
            schema = parseSchema(new URL(schemaSource.getSystemId()).openStream(), parser);
        }
        return schema;
    }

    /**
     * Parse the Avro schema from Avro Binary file (.avro) or AVSC file (.avsc)
     *
     * @param avscOrAvroFile Either a .avro file with binary data and an embedded schema or a schema in a .avsc file
     * @return Parsed schema.
     */
    public static Schema parseSchema(File avscOrAvroFile) throws IOException {
        return parseSchema(avscOrAvroFile, new Parser());
    }

    /**
     * Parse the Avro schema from Avro Binary file (.avro) or AVSC file (.avsc)
     *
     * @param avscOrAvroFile Either a .avro file with binary data and an embedded schema or a schema in a .avsc file
     * @param parser Parser of the Schema with options such as no validation.
     * @return Parsed schema.
     */
    public static Schema parseSchema(File avscOrAvroFile, Parser parser) throws IOException {
        return parseSchema(new FileInputStream(avscOrAvroFile), parser);
    }

    /**
     * Parse a schema from an Input stream that contains either a Json Avro file or Avro Binary file with embedded schema.
     *
     * @param inputStream Either an input stream of .avro file with binary data and an embedded schema or an input stream of a schema in a .avsc file
     * @param parser Parser of the Schema with options such as no validation.
     * @return Parsed schema.
     */
    public static Schema parseSchema(InputStream inputStream, Parser parser) throws IOException {
        // The stream is wrapped in a buffered stream so the mark and reset in hasEmbeddedSchema
        // work for any input. From here on the wrapped stream must be used, not the original one.
        InputStream is = new BufferedInputStream(inputStream);
        // Binary Avro data files start with the object-container magic bytes. Anything else is
        // handed to the JSON parser.
        if (AvroSchemaUtils.hasEmbeddedSchema(is)) {
            return getEmbeddedSchema(is);
        }
        return parser.parse(is);
    }

    /**
     * Returns true if the {@link InputStream} is an Avro binary file with embedded avro schema (as opposed to an AVSC file that contains only
     * Json). The input stream to this method must support marks since the check is done by using InputStream.mark.
     *
     * @param is The Input stream to the avro data (not yet begun decoding).
     *
     * @return true if the {@link InputStream} has an embedded schema, otherwise false.
     *
     * @throws IOException if there is an error while reading from the stream.
     */
    public static boolean hasEmbeddedSchema(InputStream is) throws IOException {
        // The check depends on mark and reset. A stream without mark support is always treated as
        // plain JSON schema text, even when it really holds binary Avro data.
        if (!is.markSupported()) {
            return false;
        }
        // The mark limit equals the marker length, so the reset below stays valid after reading at
        // most those 4 bytes.
        is.mark(IMBEDDED_SCHEMA_MAGIC_MARKER.length);
        // check the magic marker that indicates an embedded schema
        boolean isAvroFile = false;
        for (int i = 0; i < IMBEDDED_SCHEMA_MAGIC_MARKER.length; i++) {
            int c = is.read();
            // A short stream ends the loop early at -1. In that case isAvroFile stays false and
            // the stream is still reset.
            if (c == -1 || c != IMBEDDED_SCHEMA_MAGIC_MARKER[i]) {
                break;
            }
            if (i == IMBEDDED_SCHEMA_MAGIC_MARKER.length - 1) {
                isAvroFile = true;
            }
        }
        // Rewinds to the mark so the caller can decode the stream from the start, whether the
        // answer is true or false.
        is.reset();
        return isAvroFile;
    }

    /**
     * Reads an embedded data schema from an Avro data file stream.
     *
     * @return Schema
     */
    public static Schema getEmbeddedSchema(InputStream is) throws IOException {
        // The DataFileStream reads the container header, which includes the schema, as soon as it
        // is built. No records are decoded before it is closed.
        DatumReader<GenericContainer> datumReader = new GenericDatumReader<>();
        DataFileStream<GenericContainer> dataFileReader = new DataFileStream<>(is, datumReader);
        Schema schema = dataFileReader.getSchema();
        // Closing the reader also closes the underlying stream it wraps.
        dataFileReader.close();
        return schema;
    }

    /**
     * Checks if a schema has Decimal logical type.
     *
     * @param schema schema to check
     * @return true if this schema has decimal logical type.
     */
    public static boolean isLogicalTypeDecimal(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_DECIMAL);
    }

    /**
     * Get the scale of a Decimal logical type schema
     *
     * @return scale of this decimal logical type schema, zero otherwise.
     */
    public static int getLogicalTypeDecimalScale(Schema schema) {
        return getIntegerCustomProp(schema, LOGICAL_TYPE_DECIMAL_SCALE);
    }

    /**
     * @param scale next scale to apply to this decimal if it is a decimal logical type.
     */
    public static void setLogicalTypeDecimalScale(Schema schema, int scale) {
        setIntegerCustomProp(schema, LOGICAL_TYPE_DECIMAL_SCALE, scale);
    }

    /**
     * @return precision of this decimal logical type schema, zero otherwise.
     */
    public static int getLogicalTypeDecimalPrecision(Schema schema) {
        return getIntegerCustomProp(schema, LOGICAL_TYPE_DECIMAL_PRECISION);
    }

    /**
     * @param precision next precision to apply to this decimal if it is a decimal logical type.
     */
    public static void setLogicalTypeDecimalPrecision(Schema schema, int precision) {
        setIntegerCustomProp(schema, LOGICAL_TYPE_DECIMAL_PRECISION, precision);
    }

    /**
     * This method checks if this logical type schema represents a java.sql.Date (as opposed to representing a DateTime or time).
     *
     * @return if this Avro schema is logical type date and represents a java.sql.Date.
     */
    public static boolean isDate(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_DATE);
    }

    /**
     * Checks if this schema is a time of day schema (without date information). This method checks if this logical type schema represents a long or
     * java.sql.Time (as opposed to representing a DateTime that contains date and time and can be converted to a java.sql.Timestamp).
     *
     * @return true if and only if this Schema has logical type time-millis.
     */
    public static boolean isTimeMillis(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_TIME_MILLIS);
    }

    /**
     * Checks if this logical type schema represents a period of time, "the number of whole months, days, and milliseconds between two points in time".
     *
     * @return true if and only if this Schema has logical type duration.
     */
    public static boolean isDuration(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_DURATION);
    }

    /**
     * Checks if this logical type schema represents a date and time or more exactly an instant in time.
     *
     * @return true if and only if this Schema has logical type timestamp-millis.
     */
    public static boolean isTimestampMillis(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_TIMESTAMP_MILLIS);
    }

    /**
     * Checks if this logical type schema corresponds to the specified logical type.
     *
     * @param schema schema to check if it has the logical type property set up with the value <code>logicalType</code>.
     * @param logicalType the type to check
     * @return true if and only if this Schema has this logical type, false otherwise (if different or no logical type).
     */
    public static boolean isLogicalType(Schema schema, String logicalType) {
        return logicalType.equals(schema.getProp(LOGICAL_TYPE_PROP));
    }

    /**
     * Tests if a Schema has an {@link Type#UNION} with an alternative that is the {@link Type#NULL} type.
     *
     * SchemaBuilder is using a like that to create an optional field: <br>
     * <code>optionalFieldSchema = Schema.createUnion(nonNullSchema, Schema.create(Type.NULL)); </code>
     *
     * @param schema The schema to test.
     * @return Returns true if schema is an Union with an alternative that is of Null Type, false otherwise.
     */
    public static boolean hasNullAlternative(Schema schema) {
        if (!isUnion(schema)) {
            return false;
        }

        for (Schema altSchema : schema.getTypes()) {
            if (altSchema.getType() == Type.NULL) {
                return true;
            }
        }
        return false;
    }

    /**
     * This convenience method tests that a Schema is an optional schema (a union with one non null alternative).
     *
     * @param schema A non null schema
     * @return true if schema is an option or false if it is a mandatory schema.
     */
    public static boolean isOptional(Schema schema) {
        // Optional means exactly two branches, one of them null. A union such as [null, int,
        // string] has a null alternative but is not optional.
        if (hasNullAlternative(schema) && schema.getTypes().size() == 2) {
            return true;
        }
        return false;
    }

    /**
     * Tests if a Schema is of a certain type.
     *
     * @param schema The Schema.
     * @param type The type.
     * @return true if and only if the schema is of type <code>type</code>.
     */
    public static boolean isOfType(Schema schema, Type type) {
        if (schema.getType() == type) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for a type {@link Type#FLOAT}, otherwise false.
     *
     * @param schema The Schema.
     * @return true if and only if the schema has type {@link Type#FLOAT}.
     */
    public static boolean isFloat(Schema schema) {
        return isOfType(schema, Type.FLOAT);
    }

    /**
     * Returns true for a type {@link Type#DOUBLE}, otherwise false.
     *
     * @param schema The Schema.
     * @return true if and only if the schema has type {@link Type#DOUBLE}.
     */
    public static boolean isDouble(Schema schema) {
        return isOfType(schema, Type.DOUBLE);
    }

    /**
     * Returns true for a type {@link Type#FIXED}, otherwise false.
     *
     * @param schema The Schema.
     * @return true if and only if the schema has type {@link Type#FIXED}.
     */
    public static boolean isFixed(Schema schema) {
        return isOfType(schema, Type.FIXED);
    }

    /**
     * Tests if a Schema is of a certain type or if it is an Optional ( a union of that type with null).
     *
     * @param schema the Schema to test
     * @param type the expected type
     * @param checkOptional Whether to check Union of one type with Null for the type.
     * @return true if and only if the schema matched the Type type.
     */
    public static boolean isOfType(Schema schema, Type type, boolean checkOptional) {
        boolean result = isOfType(schema, type);
        if (!result && checkOptional) {
            Schema optionalSchema = getOptionalSchema(schema);
            result = optionalSchema != null && optionalSchema.getType() == type;
        }
        return result;
    }

    /**
     * Checks if this union schema has one of its alternative of the given type.
     *
     * @param unionSchema a union Schema.
     * @param type the expected type
     * @param checkOptional Whether to check Union of one type with Null for the type.
     * @return true if and only if this schema is a choice and one of its alternatives has the given type.
     */
    public static boolean hasType(Schema unionSchema, Type type, boolean checkOptional) {
        // Only choices are searched. A strict optional or a non-union schema always gives false.
        if (!isChoice(unionSchema)) {
            return false;
        }

        for (Schema schema : unionSchema.getTypes()) {
            if (isOfType(schema, type, checkOptional)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tests if this schema is an avro Record schema.
     *
     * @param schema The schema to test.
     * @return true if and only if this schema is a Record.
     */
    public static boolean isRecord(Schema schema) {
        return isOfType(schema, Type.RECORD);
    }

    /**
     * Test if a Schema is an optional record.
     *
     * @param schema The Schema to test
     * @return true if and only if schema is a nullable record
     */
    public static boolean isOptionalRecord(Schema schema) {
        if (isOptional(schema) && isRecord(getOptionalSchema(schema))) {
            return true;
        }
        return false;
    }

    /**
     * Tests if a Schema is an avro Record schema or an union with a Record alternative.
     *
     * @param schema The Schema to test
     * @param checkOptional Whether to check Union of one type with Null for the type.
     * @return true if and only if the schema is a Record (optionally in an union with one alternative only).
     */
    public static boolean isRecord(Schema schema, boolean checkOptional) {
        return isOfType(schema, Type.RECORD, checkOptional);
    }

    /**
     * Returns the schema if it is a Record schema or the wrapped schema if it is an Optional that wraps a Record.
     *
     * @return Return the mandatory or optional Record schema.
     * @throws IllegalArgumentException if schema is not a record or an optional record.
     */
    public static Schema getRecord(Schema schema) {
        if (isRecord(schema)) {
            return schema;
        } else if (isOptionalRecord(schema)) {
            return getOptionalSchema(schema);
        } else {
            throw new IllegalArgumentException("Invalid schema type");
        }
    }

    /**
     * Returns number of alternative that are a Record.
     *
     * @param unionSchema The union Schema.
     * @return The number of alternatives that are Record.
     * @throws IllegalArgumentException if schema is not a choice.
     */
    public static int getNumberOfRecord(Schema unionSchema) {
        // Alternatives that are optional records are also counted.
        if (!isChoice(unionSchema)) {
            throw new IllegalArgumentException("Schema must be an union");
        }
        int nbrOfRecord = 0;
        for (Schema schema : unionSchema.getTypes()) {
            if (isRecord(schema, true)) {
                nbrOfRecord++;
            }
        }
        return nbrOfRecord;
    }

    /**
     * This method checks if this schema is a NamedType and returns its namespace. It returns the NamedType namespace, null otherwise.
     *
     * @return the namespace of this record, enum or fixed type.
     */
    public static String getNamespace(Schema schema) {
        return isNamedType(schema) ? schema.getNamespace() : null;
    }

    /**
     * Checks if this schema is a NameType i.e. it is either a RECORD, ENUM or FIXED.
     *
     * @return true if this is a {@link Type#RECORD}, {@link Type#ENUM} or {@link Type#FIXED} schema
     */
    public static boolean isNamedType(Schema schema) {
        if (isRecord(schema) || isEnum(schema) || isFixed(schema)) {
            return true;
        }
        return false;
    }

    /**
     * Tests if this schema {@link #isOfType(Type)} of {@link Type#ENUM}.
     *
     * @return true if this schema is an Enum schema.
     */
    public static boolean isEnum(Schema schema) {
        return isOfType(schema, Type.ENUM);
    }

    /**
     * Tests if a schema is of type Map.
     *
     * @param schema Tested schema
     * @param checkOptional Whether to check Union of one type with Null for the type.
     * @return true if and only if the schema is of type Map.
     */
    public static boolean isMap(Schema schema, boolean checkOptional) {
        return isOfType(schema, Type.MAP, checkOptional);
    }

    /**
     * Tests if a mandatory schema is of type Map.
     *
     * @param schema Tested schema.
     * @return true if and only if the mandatory schema is of type Map.
     */
    public static boolean isMap(Schema schema) {
        return isOfType(schema, Type.MAP);
    }

    /**
     * Return the schema of the value of the Map Schema. If the specified schema is not a Map schema it throws an {@link IllegalArgumentException}.
     *
     * @param map Map Avro Schema
     * @return Schema of the Map Value.
     * @throws IllegalArgumentException If the specified schema is not an Avro Map Schema.
     */
    public static Schema getSchemaOfMapValue(Schema map) {
        // A plain map is tried first, then an optional map. Any other schema throws.
        if (isMap(map, false)) {
            return map.getValueType();
        } else if (isMap(map, true)) {
            return getOptionalSchema(map).getValueType();
        } else {
            throw new IllegalArgumentException("Specified schema is not a map!");
        }
    }

    /**
     * Tests if a schema is of an Array Type.
     *
     * @return true if schema is of type Array.
     */
    public static boolean isArray(Schema schema) {
        return isOfType(schema, Type.ARRAY);
    }

    /**
     * Tests if an Avro Schema is an Array Schema. If specified, it also accepts an Array wrapped in an Optional schema, that is to say an Union with 2
     * alternatives one which is an array and the other the Null type.
     *
     * @param schema The schema to test
     * @param checkOptional If true it accepts a schema that wrap an array (i.e. an union with one alternative which is an array).
     * @return true if and only if the schema is an Array or optionally an Union with a Array alternative.
     */
    public static boolean isArray(Schema schema, boolean checkOptional) {
        return isOfType(schema, Type.ARRAY, checkOptional);
    }

    /**
     * Return the schema of the given array. If the specified schema is not an array then it throw an {@link IllegalArgumentException}
     *
     * @param array an array schema
     * @return Schema of the array item
     */
    public static Schema getSchemaOfArrayElement(Schema array) {
        if (isArray(array, false)) {
            return array.getElementType();
        } else if (isArray(array, true)) {
            return getOptionalSchema(array).getElementType();
        } else {
            throw new IllegalArgumentException("Specified schema is not an array!");
        }
    }

    /**
     * Tests if a schema of a field is an array schema, taking into account that the field could be an optional (nullable) union of an array.
     *
     * @param fieldInParentRecord The field to test
     * @return true if the schema is an array or an optional union of an array
     */
    public static boolean isArray(Field fieldInParentRecord) {
        return isArray(unpackNullableUnion(fieldInParentRecord.schema()));
    }

    /**
     * Tests if the schema is an array of a primitive type.
     *
     * @param schema
     * @return true if and only if the schema represents an array of a primitive type (other than Null)
     */
    public static boolean isArrayOfPrimitiveType(Schema schema) {
        // Primitive here means FIXED, STRING, BYTES, numeric or BOOLEAN elements. An array of
        // nulls does not qualify.
        if (isArray(schema) && isPrimitiveType(schema.getElementType(), false)) {
            return true;
        }
        return false;
    }

    /**
     * Tests if a schema is an optional (union of one alternative with null) array schema.
     *
     * @return true if and only if the schema is a union with two alternatives array and null.
     */
    public static boolean isOptionalArray(Schema schema) {
        if (isOptional(schema) && isArray(getOptionalSchema(schema))) {
            return true;
        }
        return false;
    }

    /**
     * Tests if a schema is an array or an optional (union of one alternative with null) array schema.
     *
     * @return true if and only if the schema is an array or a union with two alternatives array and null.
     */
    public static boolean isArrayOrOptionalArray(Schema schema) {
        if (isArray(schema) || isOptionalArray(schema)) {
            return true;
        }
        return false;
    }

    /**
     * Tests if a schema is an {@link Type#UNION}.
     *
     * @param schema Tested schema
     * @return true if and only if the schema is a union. One alternative can be of type Null though.
     */
    public static boolean isUnion(Schema schema) {
        if (schema.getType() == Schema.Type.UNION) {
            return true;
        }
        return false;
    }

    /**
     * Tests if a field is a union and NOT an Optional (union with one alternative being null).
     *
     * @return True if the field schema is an Avro Union but not an Optional, false otherwise.
     */
    public static boolean isChoiceField(Field field) {
        if (field == null) {
            return false;
        }
        Schema schema = field.schema();
        if (schema.getType() == Schema.Type.UNION && !isOptional(schema)) {
            return true;
        }
        return false;
    }

    /**
     * Tests if schema is an Avro {@link Type#UNION} but not an Optional (union with one alternative being null).
     *
     * @return True if the schema is an Avro Union but not an Optional, false otherwise.
     */
    public static boolean isChoice(Schema schema) {
        // A union that is not a strict optional is a choice. This includes three-branch unions
        // that contain null.
        if (isUnion(schema) && !isOptional(schema)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if this schema or an array of this schema has a choice as inner schema.
     *
     * @param schema Tested schema
     * @return Returns true if the inner schema is a choice, possibly as the item of an array.
     */
    public static boolean isChoiceOrArrayOfChoices(Schema schema) {
        return isChoice(getInnerSchema(schema));
    }

    /**
     * Returns whether this Schema is an array of Records.
     *
     * @param schema Schema to be tested.
     * @return Return true if schema is an array and the items are Records.
     */
    public static boolean isRecordArray(Schema schema) {
        if (isArray(schema) && isRecord(schema.getElementType())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the values generated by this schema are actually a row in a resultset.
     *
     * @param schema The schema to be tested
     * @return return true if this is a row.
     */
    public static boolean isRow(Schema schema) {
        String rowElementStr = schema.getProp("talend.row.element");
        if (rowElementStr != null) {
            return Boolean.parseBoolean(rowElementStr);
        }
        return false;
    }

    /**
     * Tests if a Schema represents a primitive type (other than Null type unless specified).
     *
     * @param schema The schema to be tested
     * @return Tests is the schema represents a primitive type.
     */
    public static boolean isPrimitiveType(Schema schema, boolean includeNull) {
        switch (schema.getType()) {
        case FIXED:
        case STRING:
        case BYTES:
        case INT:
        case LONG:
        case FLOAT:
        case DOUBLE:
        case BOOLEAN:
            return true;
        case NULL:
            return includeNull;
        default:
            return false;
        }
    }

    /**
     * Tests if the schema is an Optional union of a primitive type.
     *
     * @param schema the schema to test
     * @return true if and only if the schema represents a union with one alternative with a primitive type.
     */
    public static boolean isOptionalPrimitiveType(Schema schema) {
        if (isOptional(schema) && isPrimitiveType(getOptionalSchema(schema), false)) {
            return true;
        }
        return false;
    }

    /**
     * @return Returns the non null alternative schema from a union of two alternatives. If schema is not an Optional it return null.
     *
     * @see #isOptional(Schema)
     */
    public static Schema getOptionalSchema(Schema schema) {
        if (isOptional(schema)) {
            // With exactly two branches, one of them null, the first non-null branch is the only
            // one. A union [null, null] also passes isOptional, and then null is returned.
            for (Schema altSchema : schema.getTypes()) {
                if (altSchema.getType() == Schema.Type.NULL) {
                    continue;
                }
                return altSchema;
            }
        }
        return null;
    }

    /**
     * @return the unwrapped schema from an optional, which is the optional itself for a mandatory schema.
     */
    public static Schema getMandatorySchema(Schema schema) {
        return isOptional(schema) ? getOptionalSchema(schema) : schema;
    }

    /**
     * @return if this schema is an array return the array item schema, otherwise return the schema itself
     */
    public static Schema getItemSchema(Schema schema) {
        return isArray(schema) ? schema.getElementType() : schema;
    }

    /**
     * Returns the inner most item schema of this schema. In case of Optional, it looks inside it. If Optional is wrapping an Array, it returns the item
     * schema of the array.
     *
     */
    public static Schema getInnerMostItemSchema(Schema schema) {
        Schema ms = getMandatorySchema(schema);
        // An optional array is unwrapped to its element type. If that element is itself an array,
        // this goes down one more level.
        return isArray(ms) ? getItemSchema(ms.getElementType()) : ms;
    }

    /**
     * Return the inner schema of an Optional, Array or Wrapper schema.
     */
    public static Schema getInnerSchema(Schema schema) {
        // Unwrapping is applied first and repeatedly. An array is looked through only once: its
        // element goes to getInnerSchemaRecursively, which does not descend into nested arrays. So
        // array of array of X returns array of X.
        if (isTypeWrapper(schema)) {
            return getInnerSchema(unwrapSchema(schema));
        }
        if (isArray(schema)) {
            return getInnerSchemaRecursively(schema.getElementType());
        }
        // An optional that wraps another optional or a wrapper keeps being unwrapped until none of
        // those layers are left.
        if (isOptional(schema)) { // Optional and not a wrapper
            return getInnerSchema(getOptionalSchema(schema));
        }
        return schema;
    }

    /**
     * Return the inner schema of an Optional or Wrapper schema. Same as {@link #getInnerSchema(Schema)} but without looking at array types.
     */
    private static Schema getInnerSchemaRecursively(Schema schema) {
        if (isTypeWrapper(schema)) {
            return getInnerSchemaRecursively(unwrapSchema(schema));
        }
        if (isOptional(schema)) {
            return getInnerSchemaRecursively(getOptionalSchema(schema));
        }
        return schema;
    }

    /**
     * Return the inner schema of an Optional, array, or wrapperFields schema of that field or of its schema.
     */
    public static Schema getInnerSchema(Field field) {
        return getInnerSchema(field.schema());
    }

    /**
     * Search for an alternative by its name.
     *
     * @param unionSchema The union schema to be search.
     * @param altName The alternative name to look for.
     * @return The matching alternative Schema or else null.
     */
    public static Schema getAlternativeSchemaByName(Schema unionSchema, String altName) {
        Integer altIndex = getAlternativeByName(unionSchema, altName);
        // Returns null when no alternative matches. Otherwise it returns the alternative as
        // declared, still wrapped, optional or array.
        return altIndex == null ? null : unionSchema.getTypes().get(altIndex);
    }

    public static Integer getAlternativeByName(Schema unionSchema, String altName) {
        // Names are matched by priority across the whole union. An original-name match anywhere
        // wins over an Avro-name match, and that in turn wins over an external-name match. The
        // passes are not interleaved per alternative.
        Integer altIndex = getAlternativeByName(unionSchema, altName, s -> getOriginalName(s));
        if (altIndex == null) {
            altIndex = getAlternativeByName(unionSchema, altName, Schema::getName);
        }
        if (altIndex == null) {
            altIndex = getAlternativeByName(unionSchema, altName, s -> getExternalName(s));
        }

        return altIndex;
    }

    public static Integer getAlternativeByName(Schema unionSchema, String altName, Function<Schema, String> getName) {
        // Each alternative is tested in turn in three ways: its own name, the name of the schema
        // it wraps if it is a type wrapper, and the name of its array element type. The index of
        // the union alternative itself is returned, not the index of the inner schema.
        for (int i = 0; i < unionSchema.getTypes().size(); i++) {
            Schema altSchema = unionSchema.getTypes().get(i);

            // Both values are compared with null-safe equality. If the name function returns null
            // and altName is null, this matches the first such alternative.
            if (stringEquals(altName, getName.apply(altSchema))) {
                return i;
            }

            // Unwrap type wrapper if need be
            if (isTypeWrapper(altSchema)) {
                altSchema = unwrapSchema(altSchema);
            }

            if (stringEquals(altName, getName.apply(altSchema))) {
                return i;
            }

            // Look into Array Item name as well
            if (isArray(altSchema)) {// Arrays can be alt of a union
                if (stringEquals(altName, getName.apply(altSchema.getElementType()))) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Search for an alternative by its schema.
     *
     * @param unionSchema The union schema to be search.
     * @param schema The schema to look for.
     * @return The matching alternative Schema or null.
     */
    public static Schema getAlternativeBySchema(Schema unionSchema, Schema schema) {
        // An alternative matches when it equals the schema, or when it is an array whose element
        // type equals the schema. In the second case the array alternative is returned.
        for (Schema altSchema : unionSchema.getTypes()) {
            if (altSchema.equals(schema)) {
                return altSchema;
            } else {
                Schema innerSchema = getItemSchema(altSchema);
                if (innerSchema.equals(schema)) {
                    return altSchema;
                }
            }
        }
        return null;
    }

    public static Schema getAlternativeByIndex(Schema unionSchema, int alternativeIndex) {
        // Only optional alternatives are unwrapped here. Type wrappers and arrays are returned as
        // they are.
        Schema schema = unionSchema.getTypes().get(alternativeIndex);
        if (isOptional(schema)) {
            schema = getOptionalSchema(schema);
        }
        return schema;
    }

    /**
     * Check whether the specified Schema has any field with an original name. If it has at least one then all the fields have an original name too.
     *
     * @param recordSchema Schema to be checked for an original name.
     * @return true if at least one field has an original name..
     */
    public static boolean hasOriginalFieldNames(Schema recordSchema) {
        // Only true if at least one field carries the original-name property. A record with no
        // fields gives false.
        for (Field field : recordSchema.getFields()) {
            if (field.getProp("talend.original.name") != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the specified name is either the schema name or the original name.
     */
    public static boolean isSchemaName(String name, Schema schema) {
        if (stringEquals(name, schema.getName()) || stringEquals(name, getOriginalName(schema))) {
            return true;
        }
        return false;
    }

    /**
     * Check if the specified expected field name is equal to either the Avro name of the specified field (<code>field.name()</code>) or if it is equal
     * to the original name (the baseline name).
     *
     * @return true if the name matches the Avro name or the original name of the field.
     */
    public static boolean isFieldName(String name, Field field) {
        if (stringEquals(name, field.name()) || stringEquals(name, getOriginalName(field))) {
            return true;
        }
        return false;
    }

    /**
     * Search for a field by its Avro name or its original name.
     *
     * @param schema Record of which we search its inner fields.
     * @param fieldName
     */
    public static Field getFieldByName(Schema schema, String fieldName) {
        return getFieldByName(schema, fieldName, -1);
    }

    public static Field getFieldByName(Schema schema, String fieldName, int start) {
        if (isRecord(schema)) {
            int i = 0;
            for (Field field : schema.getFields()) {
                // Fields are counted from 0, so start -1 or 0 searches every field. The first
                // field at or after start whose Avro or original name matches is returned. A
                // schema that is not a record gives null.
                if (i >= start && isFieldName(fieldName, field)) {
                    return field;
                }
                i++;
            }
        }
        return null;
    }

    /**
     * Return the field of the specified schema. The schema could be either a Record schema or an Optional Record schema (i.e. union ( null + avro
     * record)).
     */
    public static List<Field> getFields(Schema schema) {
        if (isRecord(schema)) {
            return schema.getFields();
        } else if (isOptionalRecord(schema)) {
            return getOptionalSchema(schema).getFields();
        } else {
            throw new IllegalArgumentException("The schema is not a record");
        }
    }

    /**
     * Extract the Avro type of a field whether it is mandatory or optional.
     */
    public static Type getType(Field field) {
        Schema fieldSchema = field.schema();
        if (isOptional(fieldSchema)) {
            return getOptionalSchema(fieldSchema).getType();
        } else {
            return fieldSchema.getType();
        }
    }

    /**
     * Tests if a Schema is a Primitive type or an optional alternative.
     *
     * @param schema The Schema to test.
     * @return true if the schema is.
     */
    public static boolean isPrimitiveType(Schema schema) {
        schema = unpackNullableUnion(schema);
        // The schema has already been unpacked, so a null-only branch also counts as primitive
        // here, because includeNull is true.
        if (isPrimitiveType(schema, true) || isOptionalPrimitiveType(schema)) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe string comparison.
     *
     * @param str1 Comparand 1 (null allowed)
     * @param str2 Comparand 2 (null allowed)
     * @return true if both are null or if they are equal.
     */
    public static boolean stringEquals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Exhauste all readable content of the Reader
     */
    private static final String getStringFromReader(Reader inStr) throws IOException {
        StringWriter sw = new StringWriter();
        char buffer[] = new char[BUF_SIZE];
        // Reads until end of stream in 16K-character chunks. The reader is not closed here.
        for (int nb = 0; (nb = inStr.read(buffer)) != -1;) {
            sw.write(buffer, 0, nb);
        }
        return sw.toString();
    }


    /**
     *
     * In Avro, a type is uniquely identified by its name.
     *
     * This method returns a type name that is unique within the map <code>names</code>. It uses the <code>name</code> parameter as a base name. If
     * <code>name</code> is already in <code>names</code> it increments its collision count and appends it, otherwise it registers the name and returns
     * it. The map should be cleared whenever a new Schema has been parsed (i.e. usually when a schema is started to be built).
     *
     * @param names The existing type names with the corresponding number of collisions. It is filled by this method.
     *
     * @param name the base name. A suffixed name resulting from a collision is not added to the map.
     */
    public static String uniqueTypeName(Map<String, Integer> names, String name) {
        // The map keeps, for each base name, the number of collisions seen so far. The first call
        // for "subRecord" stores 0 and returns the name unchanged. The second stores 1 and returns
        // "subRecord__1", the third "subRecord__2". Suffixed names are never stored as keys.
        Integer collcount = names.get(name);
        if (collcount == null) {
            names.put(name, 0);
            return name;
        } else {
            collcount++;
            names.put(name, collcount);
            return name + TYPE_NAME_COLLISION_SUFFIX_SEPARATOR + collcount;
        }
    }

    /**
     * Return true if the Schema contain a field with the specified name.
     *
     * @param recordSchema The record Schema.
     * @param name Name a field (the Avro field name or the original name).
     */
    public static boolean hasField(Schema recordSchema, String name) {
        for (Field field : recordSchema.getFields()) {
            if (isFieldName(name, field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In Avro, unlike types, unique field names are not required.
     *
     * This method converts the specified name into a unique Avro name. If the name is already in <code>fieldNames</code>, it appends a suffix,
     * otherwise it returns the name itself. In any case, this method adds the new name to <code>fieldNames</code>. The list should be cleared whenever
     * a new Schema has been parsed (i.e. usually when a schema is started to be built).
     *
     * @param fieldNames List of known names in this schema.
     */
    public static String uniqueFieldName(List<String> fieldNames, String tdmChildName) {
        // Get the Avro name of the child
        String avroNameInit = AvroUtils.toAvroName(tdmChildName);
        String avroName = avroNameInit;

        // if that name is already used, create a unique representation
        int suffix = 0;
        // The suffix counter restarts at 0 on every call, so the candidates are tried in order:
        // "a", "a_1", "a_2", and so on, until one is free. Because every returned name is added to
        // the list, a literal incoming name "a_1" also takes part in the collision check.
        while (fieldNames.contains(avroName)) {
            avroName = avroNameInit + FIELD_NAME_COLLISION_SUFFIX_SEPARATOR + ++suffix;
        }
        // The chosen name is recorded even when no suffix was needed. This keeps later calls
        // within the same schema from reusing it.
        fieldNames.add(avroName);
        return avroName;
    }

    public static String getOriginalName(Field field) {
        final String originalName = getOriginalNameProp(field);
        return originalName == null ? field.name() : originalName;
    }

    public static String getOriginalNameProp(JsonProperties properties) {
        return properties.getProp("talend.original.name");
    }

    public static String getOriginalName(Schema schema) {
        // Without a talend.original.name property, this falls back to the Avro name.
        final String originalName = schema.getProp("talend.original.name");
        return originalName == null ? schema.getName() : originalName;
    }

    public static String getExternalName(Schema schema) {
        // External names are looked up through any number of wrapper layers. The property is read
        // only from the innermost schema.
        if (isTypeWrapper(schema)) {
            return getExternalName(unwrapSchema(schema));
        } else {
            return schema.getProp("talend.external.name");
        }
    }

    public static String getExternalName(Field field) {
        return field.getProp("talend.external.name");
    }

    public static String getOriginalDescription(Schema schema) {
        return schema.getProp("talend.original.description");
    }

    /**
     * Relies on getName, which Avro allows only for named types. Calling this on a primitive,
     * array, map or union schema throws, so callers pass only record, enum or fixed schemas.
     */
    public static boolean isTypeWrapper(Schema schema) {
        return schema.getName().startsWith("__TypeWrapper_");
    }

    /**
     * A type wrapper is a record whose field named "type" holds the wrapped schema.
     */
    public static Schema unwrapSchema(Schema schema) {
        return schema.getField("type").schema();
    }

    public static Schema unwrapSchemaIfWrapped(Schema schema) {
        return isTypeWrapper(schema) ? unwrapSchema(schema) : schema;
    }

    public static Schema getSchema(Field field) {
        return unwrapSchemaIfWrapped(field.schema());
    }

    public static void setOriginalName(Schema schema, String originalName) {
        if (originalName == null) {
            return;
        }
        // Do not override existing mapping (should never occurs)
        if (schema.getProp("talend.original.name") == null) {
            schema.addProp("talend.original.name", originalName);
        }
    }

    public static void setOriginalDescription(Schema schema, String originalDescription) {
        if (originalDescription == null) {
            return;
        }
        // Do not override existing mapping (should never occurs)
        if (schema.getProp("talend.original.description") == null) {
            schema.addProp("talend.original.description", originalDescription);
        }
    }

    public static String getOriginalDataType(Schema schema) {
        return schema.getProp("talend.data.type");
    }

    public static String getOriginalDataFormat(Schema schema) {
        return schema.getProp("talend.data.format");
    }

    public static boolean isInvisible(Field field) {
        final String fieldInvisible = field.getProp("talend.field.invisible");
        // A missing property means false. Any text other than "true", ignoring case, also means
        // false.
        return fieldInvisible == null ? false : Boolean.valueOf(fieldInvisible);
    }

    public static boolean isOmitted(Field field) {
        final String fieldOmitted = field.getProp("talend.field.omitted");
        return fieldOmitted == null ? false : Boolean.valueOf(fieldOmitted);
    }

    public static boolean isNullable(Field field) {
        // A field counts as nullable only if it is a two-branch union with null and its default is
        // exactly an explicit JSON null. An optional field with no default, or with a non-null
        // default, returns false.
        if (isOptional(field.schema()) && field.defaultVal() != null && field.defaultVal() == JsonProperties.NULL_VALUE) {
            return true;
        }
        return false;
    }

    public static int getMinLength(Schema schema) {
        return getLength(schema, "talend.min.len");
    }

    public static int getMaxOccurs(Schema schema) {

        return getNumProp(schema, "talend.max.occurs", -1);
    }

    public static int getMaxOccurs(Field field) {
        // A field that is neither an array nor an optional array occurs exactly once. For array
        // fields, the value comes from the field's schema property, with -1 when it is unset.
        if (isArrayOrOptionalArray(field.schema())) {
            return getMaxOccurs(field.schema());
        } else {
            return 1;
        }
    }

    public static int getMinOccurs(Schema schema) {
        return getNumProp(schema, "talend.min.occurs", -1);
    }

    public static int getMaxLength(Schema schema) {
        return getLength(schema, "talend.max.len");
    }

    private static int getLength(Schema schema, String talendSizeProperty) {
        // An explicit talend size of 0 or more always takes precedence. Without it, a FIXED schema
        // reports its byte size, and every other type reports -1.
        int talendSize = getNumProp(schema, talendSizeProperty, -1);
        if (talendSize > -1) {
            return talendSize;
        }

        // A fixed schema has an intrinsic size
        if (schema.getType() == Type.FIXED) {
            return schema.getFixedSize();
        }

        return -1;
    }

    private static int getNumProp(Schema schema, String propName, int defaultValue) {
        String propValue = schema.getProp(propName);
        // These properties are stored as decimal strings. A missing property gives the default.
        // Text that is not a number throws NumberFormatException.
        return propValue == null ? defaultValue : Integer.parseInt(propValue);
    }

    // Numerical types
    public static boolean isBytesType(Schema schema) {
        return schema.getType().equals(Type.BYTES);
    }

    public static boolean isByteType(Schema schema) {
        return "byte".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isShortType(Schema schema) {
        return "short".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isIntType(Schema schema) {
        // Either the Avro type or the talend.data.type property is enough to match.
        if (schema.getType().equals(Type.INT) || "int".equals(schema.getProp("talend.data.type")))
            return true;
        return false;
    }

    public static boolean isLongType(Schema schema) {
        if (schema.getType().equals(Type.LONG) || "long".equals(schema.getProp("talend.data.type")))
            return true;
        return false;
    }

    public static boolean isBooleanType(Schema schema) {
        if (schema.getType().equals(Type.BOOLEAN) || "boolean".equals(schema.getProp("talend.data.type")))
            return true;
        return false;
    }

    public static boolean isFloatType(Schema schema) {
        if (schema.getType().equals(Type.FLOAT) || "float".equals(schema.getProp("talend.data.type")))
            return true;
        return false;
    }

    public static boolean isDoubleType(Schema schema) {
        if (schema.getType().equals(Type.DOUBLE) || "double".equals(schema.getProp("talend.data.type")))
            return true;
        return false;
    }

    public static boolean isUByteType(Schema schema) {
        return "ubyte".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isUShortType(Schema schema) {
        return "ushort".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isUIntType(Schema schema) {
        return "uint".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isDecimalType(Schema schema) {
        return "decimal".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isCharacterType(Schema schema) {
        return "character".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isDecimal(Schema schema) {
        if (isDecimalType(schema) || isLogicalTypeDecimal(schema)) {
            return true;
        }
        return false;
    }

    public static int getDecimalPrecision(Schema schema) {
        // An Avro decimal logical type takes precedence over the talend.decimal.* properties. A
        // missing value reads as 0.
        if (isLogicalTypeDecimal(schema)) {
            return getLogicalTypeDecimalPrecision(schema);
        } else {
            return getCustomDecimalPrecision(schema);
        }
    }

    public static int getCustomDecimalPrecision(Schema schema) {
        return getIntegerCustomProp(schema, "talend.decimal.precision");
    }

    public static void setCustomDecimalPrecision(Schema schema, int precision) {
        setIntegerCustomProp(schema, "talend.decimal.precision", precision);
    }

    public static int getDecimalScale(Schema schema) {
        if (isLogicalTypeDecimal(schema)) {
            return getLogicalTypeDecimalScale(schema);
        } else {
            return getCustomDecimalScale(schema);
        }
    }

    public static void setCustomDecimalScale(Schema schema, int scale) {
        setIntegerCustomProp(schema, "talend.decimal.scale", scale);
    }

    public static int getCustomDecimalScale(Schema schema) {
        return getIntegerCustomProp(schema, "talend.decimal.scale");
    }

    public static void setIntegerCustomProp(Schema schema, String propKey, int value) {
        // The value is stored as a JSON number object, not a string, so getIntegerCustomProp can
        // read it back with getObjectProp.
        schema.addProp(propKey, Integer.valueOf(value));
    }

    private static int getIntegerCustomProp(Schema schema, String propKey) {
        Object o = schema.getObjectProp(propKey);
        // The property must hold an Integer object, as setIntegerCustomProp stores it. A missing
        // property gives 0, so callers cannot tell an unset value from an explicit 0.
        return o == null ? 0 : ((Integer) o).intValue();
    }

    public static boolean isExpressionOperandLocation(JsonProperties locationHolder) {
        String prop = locationHolder.getProp("talend.expr.operand");
        return prop == null ? false : Boolean.valueOf(prop);
    }

    public static String getRealURLRep(JsonProperties locationHolder) {
        return locationHolder.getProp(SchemaExpressionConstants.EXPRESSION_IO_READ_URL_REP);
    }

    public static String getWriteURLRep(JsonProperties locationHolder) {
        return locationHolder.getProp(SchemaExpressionConstants.EXPRESSION_IO_WRITE_URL_REP);
    }

    public static String getReadNestedRep(JsonProperties locationHolder) {
        return locationHolder.getProp(SchemaExpressionConstants.EXPRESSION_IO_READ_NESTED);
    }

    /**
     * Resolve a name to use as source element locator from schema element and parent field with optional key as map alternative
     * 
     * @param elementSchema : child Schema
     * @param fieldInParent : field holding child schema
     * @param keyInMap: key if in map
     * @return resolved name
     */
    public static String resolveElementOriginalName(Schema elementSchema, Field fieldInParent, String keyInMap) {
        // An explicit map key always wins. An invisible parent field defers to the element
        // schema's own original name.
        if (keyInMap != null) { // Allow to detach source element
            return keyInMap;
        } else if (fieldInParent == null || AvroSchemaUtils.isInvisible(fieldInParent)) {
            return AvroSchemaUtils.getOriginalName(elementSchema);
        } else {
            return AvroSchemaUtils.getOriginalName(fieldInParent);
        }
    }

    /**
     * Resolve a name to use as target element locator from schema element and parent field with optional key as map alternative
     * 
     * @param elementSchema : child Schema
     * @param fieldInParent : field holding child schema
     * @param keyInMap: key if in map
     * @return resolved name
     */
    public static String resolveElementRawName(Schema elementSchema, Field fieldInParent, String keyInMap) {
        // Unlike the source resolution, this uses raw Avro names and ignores field visibility.
        if (keyInMap != null) {// Allow to detach target element
            return keyInMap;
        } else if (fieldInParent != null) {
            return fieldInParent.name();
        } else {
            return elementSchema.getName();
        }
    }

    /**
     * Unpack an optional union to get it inner schema
     * 
     * @param schema : union
     * @return the inner schema (can be null)
     */
    public static Schema unpackNullableUnion(Schema schema) {
        // Mirrors getOptionalSchema, but returns the schema itself instead of null when it is not
        // optional.
        if (!AvroSchemaUtils.isOptional(schema)) {
            return schema;
        } else {
            for (Schema altSchema : schema.getTypes()) {
                if (altSchema.getType() == Schema.Type.NULL) {
                    continue;
                }
                return altSchema;
            }
        }
        return null;
    }

    public static String resolveLogicalType(Schema schema) {
        return schema.getProp(AvroSchemaUtils.LOGICAL_TYPE_PROP);
    }

    /**
     * Infers the narrowest Avro type for a literal by trying parsers from narrowest to widest. For
     * example, "42" gives INT, "3000000000" gives LONG, "1.5" gives FLOAT, "0.1234567891" gives
     * DOUBLE and "abc" gives STRING.
     */
    public static Type getPrimitiveType(String value) {
        try {
            Integer.parseInt(value);
            return Type.INT;
        } catch (NumberFormatException e) {
            try {
                Long.parseLong(value);
                return Type.LONG;
            } catch (NumberFormatException e1) {
                try {
                    // A value is FLOAT only if Float.toString reproduces the input exactly. "1.50"
                    // parses as a float but prints as "1.5", so it falls through to DOUBLE, and so
                    // do forms like "1e3".
                    float floatValue = Float.parseFloat(value);
                    String floatValueAsString = Float.toString(floatValue);
                    // If the float representation differs from the initial string, it may have lost
                    // some precision, so the value is considered a double below.
                    if (floatValueAsString.equals(value)) {
                        return Type.FLOAT;
                    }
                } catch (NumberFormatException e2) {
                    // Parsing as float does not work, so it's either double or string
                }
                // This is reached when float parsing failed or the float round trip changed the
                // text. Any text that Double cannot parse ends up as STRING.
                try {
                    Double.parseDouble(value);
                    return Type.DOUBLE;
                } catch (NumberFormatException e2) {
                    return Type.STRING;
                }
            }
        }
    }

    public static boolean hasExpressionProperty(Schema schema, ExpressionProperty prop) {
        if (schema.getProp(prop.getExprPropKey()) != null) {
            return true;
        }
        if (isTypeWrapper(schema)) {
            // This follows the wrapper to its fully unwrapped inner schema. Properties on the
            // wrapper itself take precedence.
            return hasExpressionProperty(getInnerSchema(schema), prop);
        }
        return false;
    }

    public static String getExpressionProperty(Schema schema, ExpressionProperty prop) {
        if (schema.getProp(prop.getExprPropKey()) != null) {
            return schema.getProp(prop.getExprPropKey());
        }
        if (isTypeWrapper(schema)) {
            return getExpressionProperty(getInnerSchema(schema), prop);
        }
        return null;
    }

    /**
     * @return actual schema if it is matching the requested schema
     */
    public static Schema matchSchema(Schema targetSchema, Schema actualSchema) {
        if (actualSchema == null || targetSchema == null) {
            return null;
        }
        // The optional layer is removed before comparing, so an optional target never equals an
        // unwrapped actual. An array counts as a match when its element matches after the same
        // unwrapping, and in that case the array itself is returned.
        actualSchema = getMandatorySchema(actualSchema);
        if (isTypeWrapper(actualSchema)) {
            return matchSchema(targetSchema, unwrapSchema(actualSchema));
        } else if (actualSchema.equals(targetSchema)) {
            return actualSchema;
        } else if (isArray(actualSchema)) {
            // The array schema is returned, not the matching element schema.
            return matchSchema(targetSchema, actualSchema.getElementType()) == null ? null : actualSchema;
        } else {
            return null;
        }

    }

    public static String getStorePath(JsonProperties schema) {
        return schema.getProp("talend.store.path");
    }

    public static String getStructureName(Schema avroSchema) {
        String storePath = getStorePath(avroSchema);
        if (storePath != null) {
            // The last path segment is used. For example, "a/b/c" gives "c". A path without any
            // "/" is returned whole.
            int p = storePath.lastIndexOf("/");
            return p > -1 ? storePath.substring(p + 1) : storePath;
        } else {
            return getOriginalName(avroSchema);
        }
    }

    public static boolean hasNullableProperty(JsonProperties field) {

        if (field.getProp("talend.field.nullable") != null) {
            return true;
        }
        return false;
    }

    public static boolean getNullable(JsonProperties field) {
        String str = field.getProp("talend.field.nullable");
        return str == null ? false : Boolean.parseBoolean(str);
    }

    public static boolean isXmlAttribute(Field field) {
        // Both conditions are required: the schema must be flagged as XML attributes and the field
        // must be invisible.
        if (isXmlAttribute(field.schema()) && isInvisible(field)) {
            return true;
        }
        return false;
    }

    public static boolean isXmlAttribute(Schema schema) {
        String str = schema.getProp("talend.xml.attributes");
        return str == null ? false : Boolean.parseBoolean(str);
    }

    public static boolean isXmlAttributesWrapper(Schema schema) {
        if (!isRecord(schema)) {
            return false;
        }
        // Only record schemas are checked against the name prefix, so getName is never called on
        // an unnamed type here.
        if (schema.getName().startsWith("__XmlAttributesWrapper_")) {
            return true;
        }
        return false;
    }

    public static boolean isXmlAttributesWrapper(Field field) {
        if (isXmlAttributesWrapper(field.schema()) && isInvisible(field)) {
            return true;
        } else {
            return false;
        }
    }

    public static Object defaultVal(Schema.Field field) {

        Object defaultVal = field.defaultVal();
        // This is the non-null alternative when the field is optional, and otherwise null. When it
        // is null, the conversions below keep the default value's own Java type.
        Schema schema = AvroSchemaUtils.getOptionalSchema(field.schema());

        // Avro gives null when there is no default and JsonProperties.NULL_VALUE for an explicit
        // JSON null. The latter becomes the string "null" so callers can tell the two apart, for
        // example through isNull.
        if (defaultVal == null) {
            return null;
        } else if (defaultVal == JsonProperties.NULL_VALUE) {
            return AvroSchemaUtils.DEFAULT_VALUE_NULL;
        } else if (defaultVal instanceof Boolean) {
            return ((Boolean) defaultVal).booleanValue();
        } else if (defaultVal instanceof Integer) {
            // A numeric default comes back sized to the schema type, INT or LONG. A mismatch with
            // any other schema type gives null.
            if ((schema == null) || (schema.getType().equals(Type.INT))) {
                return ((Integer) defaultVal).intValue();
            } else if (schema.getType().equals(Type.LONG)) {
                return ((Integer) defaultVal).longValue();
            }
        } else if (defaultVal instanceof Long) {
            return ((Long) defaultVal).longValue();
        } else if (defaultVal instanceof Float) {
            return ((Float) defaultVal).floatValue();
        } else if (defaultVal instanceof Double) {
            // A Double default on a FLOAT schema is returned as a float. On a DOUBLE schema, or
            // when the field is not optional, it is returned as a double. Any other schema type
            // gives null.
            if ((schema == null) || (schema.getType().equals(Type.DOUBLE))) {
                return ((Double) defaultVal).doubleValue();
            } else if (schema.getType().equals(Type.FLOAT)) {
                return ((Double) defaultVal).floatValue();
            }
        } else if (defaultVal instanceof String) {
            // String defaults are kept only for STRING or ENUM schemas, or when the field is not
            // optional. Otherwise null is returned.
            if ((schema == null) || (schema.getType().equals(Type.STRING)) || (schema.getType().equals(Type.ENUM))) {
                return (String) defaultVal;
            }
        }
        return null;
    }

    public static boolean isNull(Object o) {
        return AvroSchemaUtils.DEFAULT_VALUE_NULL.equals(o);
    }

    public static String[] getEnumSymbols(Schema enumSchema) {
        // An explicit talend.enum.symbols list takes precedence over the enum's own Avro symbols.
        String[] symbols = getSymbolsCustomProps(enumSchema, "talend.enum.symbols");
        // Fall back on the Avro enum symbols
        if (symbols == null) {
            symbols = fromAvroSymbols(enumSchema);
        }
        return symbols;
    }

    public static String[] getEnumLabels(Schema enumSchema) {
        return getSymbolsCustomProps(enumSchema, "talend.enum.labels");
    }

    public static String[] getEnumPurposes(Schema enumSchema) {
        return getSymbolsCustomProps(enumSchema, "talend.enum.note.purposes");
    }

    public static String[] getEnumComments(Schema enumSchema) {
        return getSymbolsCustomProps(enumSchema, "talend.enum.note.comments");
    }

    public static String[] getEnumSemantics(Schema enumSchema) {
        return getSymbolsCustomProps(enumSchema, "talend.enum.note.semantics");
    }

    public static String[] getEnumUserNotes(Schema enumSchema) {
        return getSymbolsCustomProps(enumSchema, "talend.enum.note.users");
    }

    public static String[] getEnumExamples(Schema enumSchema) {
        return getSymbolsCustomProps(enumSchema, "talend.enum.note.examples");
    }

    private static String[] getSymbolsCustomProps(JsonProperties schema, String propKey) {
        String str = schema.getProp(propKey);
        // The -1 limit keeps trailing empty entries. For example, "a||" splits into ["a", "", ""],
        // so positions stay aligned with the enum symbols. An absent property gives null, not an
        // empty array.
        return str == null ? null : str.split(ENUM_PROPS_SEPARATOR_REGEX, -1);
    }

    // Restores the original symbols from the Avro enum symbols, removing the underscore prefixed to symbols starting with a digit
    private static String[] fromAvroSymbols(Schema enumSchema) {
        // The result has one entry per Avro enum symbol, in the same order.
        int size = enumSchema.getEnumSymbols().size();
        String[] symbols = new String[size];

        for (int i = 0; i < size; i++) {
            String avroSymbol = enumSchema.getEnumSymbols().get(i);
            symbols[i] = getOriginalSymbol(avroSymbol);
        }

        return symbols;
    }

    private static String getOriginalSymbol(String avroSymbol) {
        // Restores a symbol that was escaped for Avro by a leading underscore before a digit. For
        // example, "_1st" becomes "1st". Symbols such as "_a" or "__1" are left unchanged because
        // the character after the first underscore is not a digit.
        if (avroSymbol != null && !avroSymbol.isEmpty() && avroSymbol.matches("_\\d.*")) {
            return avroSymbol.substring(1);
        }

        return avroSymbol;
    }

}
