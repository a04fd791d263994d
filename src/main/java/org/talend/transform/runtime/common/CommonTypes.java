package org.talend.transform.runtime.common;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

/**
 * The data type codes of the runtime, and the category codes that group them. The tree fixes the
 * codes 3, 10 to 17, 22, 30 to 32 and the numeric category 101; this is the table:
 * <table>
 * <caption>Data type codes</caption>
 * <tr><td>1</td><td>string (also a character)</td><td>xs:string</td></tr>
 * <tr><td>2</td><td>boolean</td><td>xs:boolean</td></tr>
 * <tr><td>3</td><td>raw bytes</td><td>xs:base64Binary</td></tr>
 * <tr><td>10 to 16</td><td>byte, short, int, long, ubyte, ushort, uint</td><td>xs:byte ... xs:unsignedInt</td></tr>
 * <tr><td>20, 21</td><td>float, double</td><td>xs:float, xs:double</td></tr>
 * <tr><td>22</td><td>decimal</td><td>xs:decimal</td></tr>
 * <tr><td>30, 31, 32</td><td>date-time, date, time</td><td>xs:dateTime, xs:date, xs:time</td></tr>
 * <tr><td>33</td><td>duration</td><td>xs:duration</td></tr>
 * </table>
 * Category 101 (numeric) holds the codes 10 to 22.
 */
public final class CommonTypes {

    public static final int STRING = 1;
    public static final int BOOLEAN = 2;
    public static final int RAW = 3;
    public static final int BYTE = 10;
    public static final int SHORT = 11;
    public static final int INT = 12;
    public static final int LONG = 13;
    public static final int UBYTE = 14;
    public static final int USHORT = 15;
    public static final int UINT = 16;
    public static final int FLOAT = 20;
    public static final int DOUBLE = 21;
    public static final int DECIMAL = 22;
    public static final int DATETIME = 30;
    public static final int DATE = 31;
    public static final int TIME = 32;
    public static final int DURATION = 33;

    public static final int CATEGORY_NUMERIC = 101;

    /**
     * Indexed by data type code, with null in the unused slots; for example XSD_TYPES[22] is
     * "xs:decimal".
     */
    private static final String[] XSD_TYPES = { null, "xs:string", "xs:boolean", "xs:base64Binary", null, null, null,
            null, null, null, "xs:byte", "xs:short", "xs:int", "xs:long", "xs:unsignedByte", "xs:unsignedShort",
            "xs:unsignedInt", null, null, null, "xs:float", "xs:double", "xs:decimal", null, null, null, null, null,
            null, null, "xs:dateTime", "xs:date", "xs:time", "xs:duration" };

    private CommonTypes() {
    }

    /**
     * @return the data type code of a schema (an optional schema gives the code of its value), from
     *         its talend.data.type, its logical type, then its Avro type
     */
    public static int toDataType(Schema schema) {
        Schema s = AvroSchemaUtils.unpackNullableUnion(schema);
        // The first matching test wins, so the narrower, unsigned and logical-type tests stay
        // ahead of the plain int, long and other base-type tests.
        if (AvroSchemaUtils.isByteType(s)) {
            return BYTE;
        }
        if (AvroSchemaUtils.isShortType(s)) {
            return SHORT;
        }
        if (AvroSchemaUtils.isUByteType(s)) {
            return UBYTE;
        }
        if (AvroSchemaUtils.isUShortType(s)) {
            return USHORT;
        }
        if (AvroSchemaUtils.isUIntType(s)) {
            return UINT;
        }
        if (AvroSchemaUtils.isDecimal(s)) {
            return DECIMAL;
        }
        if (AvroSchemaUtils.isDate(s)) {
            return DATE;
        }
        if (AvroSchemaUtils.isTimeMillis(s)) {
            return TIME;
        }
        if (AvroSchemaUtils.isTimestampMillis(s)) {
            return DATETIME;
        }
        if (AvroSchemaUtils.isDuration(s)) {
            return DURATION;
        }
        if (AvroSchemaUtils.isIntType(s)) {
            return INT;
        }
        if (AvroSchemaUtils.isLongType(s)) {
            return LONG;
        }
        if (AvroSchemaUtils.isFloatType(s)) {
            return FLOAT;
        }
        if (AvroSchemaUtils.isDoubleType(s)) {
            return DOUBLE;
        }
        if (AvroSchemaUtils.isBooleanType(s)) {
            return BOOLEAN;
        }
        // Reached only when no earlier test matched, so a schema that isDecimal accepts has
        // already returned DECIMAL.
        if (s.getType() == Schema.Type.BYTES || s.getType() == Schema.Type.FIXED) {
            return RAW;
        }
        // Any schema that no test matched falls back to STRING.
        return STRING;
    }

    /**
     * @return the XML Schema type of a data type code, xs:string for an unknown code
     */
    public static String typeToXsdType(int dataType) {
        // Negative codes, codes past the table and null slots all give xs:string; 5 and 99 both
        // do.
        String xsdType = dataType >= 0 && dataType < XSD_TYPES.length ? XSD_TYPES[dataType] : null;
        return xsdType == null ? XSD_TYPES[STRING] : xsdType;
    }

    /**
     * @return true when the data type belongs to the category
     */
    public static boolean isCategory(int category, int dataType) {
        // Only the numeric category is known, and any other category gives false. The ranges are
        // 10 to 16 and 20 to 22, so 17 to 19 are not numeric.
        return category == CATEGORY_NUMERIC
                && (dataType >= BYTE && dataType <= UINT || dataType >= FLOAT && dataType <= DECIMAL);
    }
}
