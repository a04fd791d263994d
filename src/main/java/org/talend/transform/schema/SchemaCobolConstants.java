package org.talend.transform.schema;

/**
 * Names of the schema properties that describe COBOL data.
 *
 * The tree fixes no key strings for them, so the plainest ones are defined here: every key is
 * "talend.cobol." followed by the property's name, and a "true" value sets a flag.
 * <ul>
 * <li>{@link #BINARY}: an int or long is COMP (binary), two's complement in the configured byte
 * order;</li>
 * <li>{@link #SIGNED}: a decimal or a binary number is signed;</li>
 * <li>{@link #BLANK_WHEN_ZERO}: a DISPLAY decimal is all spaces when zero;</li>
 * <li>{@link #DECIMAL_TYPE}: a {@link CobolDecimalType} name, DISPLAY when absent;</li>
 * <li>{@link #SIGN_LOCATION}: a {@link CobolDecimalSignLocation} name, where the sign of a zoned
 * decimal is, TRAILING when absent;</li>
 * <li>{@link #SIGN_SEPARATE}: the sign of a zoned decimal is a '+' or '-' of its own, else it is
 * overpunched on the first or last digit;</li>
 * <li>{@link #DEPENDING_ON}: on an array (OCCURS DEPENDING ON), the location of the field that
 * holds the number of items, as an element reference of the expression language ("/REC/COUNT");
 * an array without it has talend.max.occurs items.</li>
 * </ul>
 * The size of a field is its length in bytes (talend.min.len). A decimal (talend.data.type decimal
 * or logical type decimal) has the scale of its schema; a float is COMP-1, a double COMP-2; a fixed
 * or bytes field holds raw bytes; any other primitive is PIC X. A choice (union) is a REDEFINES:
 * each alternative may have a talend.expr.isPresent expression.
 */
public final class SchemaCobolConstants {

    /**
     * Every key in this class is this prefix plus a name, so changing it renames every key that
     * schemas already carry.
     */
    public static final String COBOL_PREFIX = "talend.cobol.";

    /**
     * For example the key "talend.cobol.binary"; only the value "true" sets the flag.
     */
    public static final String BINARY = COBOL_PREFIX + "binary";

    public static final String SIGNED = COBOL_PREFIX + "signed";

    public static final String BLANK_WHEN_ZERO = COBOL_PREFIX + "blankWhenZero";

    /**
     * The value is a constant name such as "PACKED"; a field without this key is read as DISPLAY.
     */
    public static final String DECIMAL_TYPE = COBOL_PREFIX + "decimalType";

    /**
     * The value is "LEADING" or "TRAILING"; a field without this key is read as TRAILING.
     */
    public static final String SIGN_LOCATION = COBOL_PREFIX + "signLocation";

    public static final String SIGN_SEPARATE = COBOL_PREFIX + "signSeparate";

    public static final String DEPENDING_ON = COBOL_PREFIX + "dependingOn";

    /**
     * How a decimal is stored: unsigned digits (DISPLAY), digits with a sign (ZONED), two digits a
     * byte (PACKED, COMP-3).
     */
    public enum CobolDecimalType {
        DISPLAY,
        ZONED,
        PACKED
    }

    /**
     * Where the sign of a zoned decimal is.
     */
    public enum CobolDecimalSignLocation {
        LEADING,
        TRAILING
    }

    /**
     * Holds constants only and is never instantiated.
     */
    private SchemaCobolConstants() {
    }
}
