package org.talend.transform.expression.language.interpreter;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

/**
 * A value met while evaluating an expression, typed by {@link AvroExprValueType}: BigDecimal,
 * byte[], OffsetDateTime, LocalDate, LocalTime, Integer, Long, Float, Double, String, Boolean or
 * null. Text, such as the values that readers store for element references, is converted where a
 * number, a boolean or a date is expected: a text with a decimal point
 * ({@link AvroExprFunctionsConstant#STRING_DECIMAL}) gives a BigDecimal, other digits a Long, dates
 * and date-times are read with {@link AvroExprFunctionsConstant#dateformatter} and
 * {@link AvroExprFunctionsConstant#formatter}.
 */
public class AvroExprValue {

    /**
     * Held exactly as given and never converted; the type is worked out again from the class on
     * each getType call.
     */
    private final Object _value;

    public AvroExprValue(Object value) {
        _value = value;
    }

    public Object getValue() {
        return _value;
    }

    public boolean isNull() {
        return _value == null;
    }

    /**
     * @return the type of the value, null for an object of another class (from a Java call)
     */
    public AvroExprValueType getType() {
        if (_value == null) {
            return AvroExprValueType.NULL;
        }
        // Exact class match, so a subclass of BigDecimal, or a Short, Byte or BigInteger, falls
        // through to the null type.
        Class<?> c = _value.getClass();
        if (c == BigDecimal.class) {
            return AvroExprValueType.BIGDECIMAL;
        } else if (c == byte[].class) {
            return AvroExprValueType.BYTES;
        } else if (c == OffsetDateTime.class) {
            return AvroExprValueType.DATETIME;
        } else if (c == LocalDate.class) {
            return AvroExprValueType.DATE;
        } else if (c == LocalTime.class) {
            return AvroExprValueType.TIME;
        } else if (c == Integer.class) {
            return AvroExprValueType.INTEGER;
        } else if (c == Long.class) {
            return AvroExprValueType.LONG;
        } else if (c == Float.class) {
            return AvroExprValueType.FLOAT;
        } else if (c == Double.class) {
            return AvroExprValueType.DOUBLE;
        } else if (c == String.class) {
            return AvroExprValueType.STRING;
        } else if (c == Boolean.class) {
            return AvroExprValueType.BOOLEAN;
        }
        return null;
    }

    /**
     * @return the value as text: bytes in hexadecimal, decimals without exponent, null for null
     */
    public String stringValue() {
        AvroExprValueType type = getType();
        if (type == AvroExprValueType.NULL) {
            return null;
        } else if (type == AvroExprValueType.BYTES) {
            StringBuilder sb = new StringBuilder();
            for (byte b : (byte[]) _value) {
                // Each byte becomes two lowercase hex digits, high nibble first. The masks drop
                // sign extension, so -1 gives "ff" and 10 gives "0a".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } else if (type == AvroExprValueType.BIGDECIMAL) {
            return ((BigDecimal) _value).toPlainString();
        }
        return _value.toString();
    }

    /**
     * @return the boolean, or the text "true" or "false" (any case) as a boolean; false for null
     */
    public boolean booleanValue() {
        AvroExprValueType type = getType();
        if (type == AvroExprValueType.NULL) {
            return false;
        } else if (type == AvroExprValueType.BOOLEAN) {
            return ((Boolean) _value).booleanValue();
        } else if (type == AvroExprValueType.STRING && ("true".equalsIgnoreCase((String) _value) //$NON-NLS-1$
                || "false".equalsIgnoreCase((String) _value))) { //$NON-NLS-1$
            // Reached only when the text is one of the two words, so other text cannot turn
            // silently into false here.
            return Boolean.parseBoolean((String) _value);
        }
        // Numbers, dates, bytes and any other type throw rather than being coerced.
        throw new AvroExprException(Messages.getMessage("AvroExprValue.notABoolean", stringValue())); //$NON-NLS-1$
    }

    /**
     * @return the number, or the text read as a BigDecimal (with a decimal point) or a Long
     */
    public Number numberValue() {
        if (_value instanceof Number) {
            return (Number) _value;
        }
        if (_value instanceof String) {
            // Surrounding spaces are allowed, so " 42 " gives Long 42. Digits beyond the long
            // range throw NumberFormatException and end in the error below.
            String text = ((String) _value).trim();
            try {
                return AvroExprFunctionsConstant.STRING_DECIMAL.matcher(text).matches() ? new BigDecimal(text)
                        : Long.valueOf(text);
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        // Null, booleans, dates, bytes and unparsable text all end here.
        throw new AvroExprException(Messages.getMessage("AvroExprValue.notANumber", stringValue())); //$NON-NLS-1$
    }

    /**
     * Compares two non-null values: numbers by value, booleans, texts, bytes, and dates, times or
     * date-times (by instant) with each other; text is converted to the type of the other side.
     */
    public int compareTo(AvroExprValue other) {
        Object a = _value;
        Object b = other._value;
        // Text on the left is swapped to the right so the non-text side picks the conversion. The
        // sign is negated to keep the order.
        if (a instanceof String && !(b instanceof String)) {
            return -other.compareTo(this);
        }
        try {
            if (a instanceof Number && (b instanceof Number || b instanceof String)) {
                // Both sides become BigDecimal, and its compareTo ignores scale, so Integer 1,
                // Long 1 and Double 1.0 compare equal.
                return toBigDecimal(numberValue()).compareTo(toBigDecimal(other.numberValue()));
            } else if (a instanceof Boolean && (b instanceof Boolean || b instanceof String)) {
                return Boolean.compare(booleanValue(), other.booleanValue());
            } else if (a instanceof String && b instanceof String) {
                return ((String) a).compareTo((String) b);
            } else if (a instanceof byte[] && b instanceof byte[]) {
                // Bytes compare as signed values one by one, so 0x80 sorts before 0x01, and a
                // shorter prefix sorts first.
                return ByteBuffer.wrap((byte[]) a).compareTo(ByteBuffer.wrap((byte[]) b));
            } else if (a instanceof LocalDate && (b instanceof LocalDate || b instanceof String)) {
                return ((LocalDate) a).compareTo(b instanceof String
                        ? LocalDate.parse((String) b, AvroExprFunctionsConstant.dateformatter) : (LocalDate) b);
            } else if (a instanceof LocalTime && (b instanceof LocalTime || b instanceof String)) {
                // Time text is read in the default ISO local time form, not with a shared
                // formatter.
                return ((LocalTime) a).compareTo(b instanceof String ? LocalTime.parse((String) b) : (LocalTime) b);
            } else if (a instanceof OffsetDateTime && (b instanceof OffsetDateTime || b instanceof String)) {
                // Compared as instants, so the same moment written with different offsets compares
                // equal.
                return ((OffsetDateTime) a).toInstant().compareTo((b instanceof String
                        ? OffsetDateTime.parse((String) b, AvroExprFunctionsConstant.formatter) : (OffsetDateTime) b)
                                .toInstant());
            }
        } catch (DateTimeParseException e) {
            // Only date and time parse failures are caught here; number and boolean conversions
            // raise AvroExprException themselves.
            throw new AvroExprException(e);
        }
        // A null on either side, or a mix such as a boolean against a number, ends here.
        throw new AvroExprException(Messages.getMessage("AvroExprValue.notComparable", stringValue(), other.stringValue())); //$NON-NLS-1$
    }

    /**
     * Double and Float go through toString, so 0.1 becomes exactly 0.1 and not its binary
     * expansion. A NaN or infinite value throws NumberFormatException. Any other Number goes
     * through longValue, which drops a fraction.
     */
    static BigDecimal toBigDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof Double || n instanceof Float) {
            return new BigDecimal(n.toString());
        }
        return BigDecimal.valueOf(n.longValue());
    }
}
