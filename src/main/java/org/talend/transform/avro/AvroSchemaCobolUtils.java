package org.talend.transform.avro;

import org.apache.avro.Schema;
import org.talend.transform.schema.SchemaCobolConstants;
import org.talend.transform.schema.SchemaCobolConstants.CobolDecimalSignLocation;
import org.talend.transform.schema.SchemaCobolConstants.CobolDecimalType;

/**
 * Reads the COBOL properties of a schema, as {@link SchemaCobolConstants} describes them.
 */
public final class AvroSchemaCobolUtils {

    private AvroSchemaCobolUtils() {
    }

    public static boolean isCobolBinary(Schema schema) {
        // A missing property gives false, as does any text other than "true", ignoring case.
        return Boolean.parseBoolean(schema.getProp(SchemaCobolConstants.BINARY));
    }

    public static boolean getCobolSigned(Schema schema) {
        return Boolean.parseBoolean(schema.getProp(SchemaCobolConstants.SIGNED));
    }

    public static boolean isCobolBlankWhenZero(Schema schema) {
        return Boolean.parseBoolean(schema.getProp(SchemaCobolConstants.BLANK_WHEN_ZERO));
    }

    public static CobolDecimalType getCobolDecimalType(Schema schema) {
        String type = schema.getProp(SchemaCobolConstants.DECIMAL_TYPE);
        // valueOf is case-sensitive and throws IllegalArgumentException for a name that is not a
        // constant.
        return type == null ? CobolDecimalType.DISPLAY : CobolDecimalType.valueOf(type);
    }

    /**
     * @return the location of the sign of a zoned decimal whose sign is separate, null when it is
     *         overpunched
     */
    public static CobolDecimalSignLocation getCobolSeparateDecimalSignLocation(Schema schema) {
        // A separate sign reads the same SIGN_LOCATION property as an overpunched one, and is
        // TRAILING when that property is unset.
        return Boolean.parseBoolean(schema.getProp(SchemaCobolConstants.SIGN_SEPARATE))
                ? getCobolOverpunchDecimalSignLocation(schema) : null;
    }

    /**
     * @return the location of the sign of a zoned decimal, TRAILING by default
     */
    public static CobolDecimalSignLocation getCobolOverpunchDecimalSignLocation(Schema schema) {
        String location = schema.getProp(SchemaCobolConstants.SIGN_LOCATION);
        return location == null ? CobolDecimalSignLocation.TRAILING : CobolDecimalSignLocation.valueOf(location);
    }

    /**
     * @return the location of the field holding the number of items of an array, null when the
     *         array has a fixed number of items
     */
    public static String getCobolDependingOn(Schema schema) {
        // The property is returned exactly as stored.
        return schema.getProp(SchemaCobolConstants.DEPENDING_ON);
    }
}
