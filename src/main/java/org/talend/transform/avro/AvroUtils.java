/*
 * Converts text read from SAX events into the datums Avro's generic writer takes, fixes names so
 * Avro accepts them, and supplies defaults for left-out primitive fields. toAvroValue switches on
 * the schema type and hands logical types, found through AvroSchemaUtils, to private helpers:
 * toBytes and toFixedBytes for binary data, toDuration for durations, toEpochMillis for timestamps
 * and withoutZone for dates and times. Every method is static and keeps no state.
 */
package org.talend.transform.avro;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Arrays;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;

/**
 * Conversions between names and SAX text and the values Avro writes.
 *
 * Text of BYTES and FIXED values is read as Avro's JSON encoding reads it: each char 0-255 is one
 * byte. Dates, times and timestamps are ISO-8601 text (xs:date, xs:time, xs:dateTime); a duration
 * is an ISO-8601 duration such as "P1Y2M3DT4H5M6.789S".
 */
public final class AvroUtils {

    private AvroUtils() {
    }

    /**
     * @return a valid Avro name: every char outside [A-Za-z0-9_] becomes '_', and a name starting
     *         with a digit gets a '_' in front
     */
    public static String toAvroName(String name) {
        // One extra char of room for a possible leading '_'.
        StringBuilder sb = new StringBuilder(name.length() + 1);
        // An empty name becomes "_", so the result is never empty; "1st-name" becomes "_1st_name".
        if (name.isEmpty() || Character.isDigit(name.charAt(0))) {
            sb.append('_');
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean valid = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
            sb.append(valid ? c : '_');
        }
        return sb.toString();
    }

    /**
     * Converts SAX text to the datum GenericDatumWriter writes for a primitive schema.
     *
     * @throws RuntimeException when the text does not fit the schema
     */
    public static Object toAvroValue(Schema schema, char[] ch, int start, int length) {
        // The untrimmed text is kept for STRING, BYTES and FIXED, where spaces are content; every
        // other type parses the trimmed value.
        String text = new String(ch, start, length);
        String value = text.trim();
        switch (schema.getType()) {
        case NULL:
            return null;
        case STRING:
            return text;
        case BOOLEAN:
            // Only the four xs:boolean forms are accepted, and "1" reads as true.
            if (!"true".equals(value) && !"false".equals(value) && !"1".equals(value) && !"0".equals(value)) {
                throw new IllegalArgumentException("Not a boolean: " + value);
            }
            return "true".equals(value) || "1".equals(value);
        case INT:
            if (AvroSchemaUtils.isDate(schema)) {
                // The date becomes days since the epoch; withoutZone skips the 10 chars of
                // yyyy-MM-dd, so the '-' separators are not taken for a zone.
                return (int) LocalDate.parse(withoutZone(value, 10)).toEpochDay();
            }
            if (AvroSchemaUtils.isTimeMillis(schema)) {
                // Nanos of day divided by 1,000,000 give millis of day, so "01:00:00" becomes
                // 3,600,000.
                return (int) (LocalTime.parse(withoutZone(value, 8)).toNanoOfDay() / 1_000_000L);
            }
            return Integer.parseInt(value);
        case LONG:
            if (AvroSchemaUtils.isTimestampMillis(schema)) {
                return toEpochMillis(value);
            }
            return Long.parseLong(value);
        case FLOAT:
            return Float.parseFloat(value);
        case DOUBLE:
            return Double.parseDouble(value);
        case ENUM:
            return new GenericData.EnumSymbol(schema, toAvroSymbol(schema, value));
        case BYTES:
            return ByteBuffer.wrap(toBytes(schema, value, text));
        case FIXED:
            return new GenericData.Fixed(schema, toFixedBytes(schema, value, text));
        default:
            throw new IllegalArgumentException("Not a primitive schema: " + schema.getType());
        }
    }

    /**
     * @return the value written for a primitive field that the document left out
     */
    public static Object getPrimitiveDefaultValue(Schema schema) {
        switch (schema.getType()) {
        case UNION:
            // A union with a null alternative defaults to null; any other union takes the default
            // of its first alternative.
            return AvroSchemaUtils.hasNullAlternative(schema) ? null : getPrimitiveDefaultValue(schema.getTypes().get(0));
        case STRING:
            return "";
        case BOOLEAN:
            return Boolean.FALSE;
        case INT:
            return 0;
        case LONG:
            return 0L;
        case FLOAT:
            return 0f;
        case DOUBLE:
            return 0d;
        case ENUM:
            return new GenericData.EnumSymbol(schema, schema.getEnumSymbols().get(0));
        case BYTES:
            return ByteBuffer.wrap(new byte[0]);
        case FIXED:
            return new GenericData.Fixed(schema, new byte[schema.getFixedSize()]);
        default:
            return null;
        }
    }

    private static String toAvroSymbol(Schema schema, String symbol) {
        // A symbol listed by AvroSchemaUtils.getEnumSymbols maps by position to the schema's
        // symbol at the same index; otherwise the text must be one of the schema's own symbols.
        int index = Arrays.asList(AvroSchemaUtils.getEnumSymbols(schema)).indexOf(symbol);
        if (index >= 0) {
            return schema.getEnumSymbols().get(index);
        }
        if (!schema.hasEnumSymbol(symbol)) {
            throw new IllegalArgumentException("Not a symbol of " + schema.getFullName() + ": " + symbol);
        }
        return symbol;
    }

    private static byte[] toBytes(Schema schema, String value, String text) {
        if (AvroSchemaUtils.isLogicalTypeDecimal(schema)) {
            // The value is rounded HALF_UP to the schema's scale, and its unscaled value is
            // written as big-endian two's complement, so "1.235" at scale 2 becomes 124, the
            // single byte 0x7C.
            return new BigDecimal(value).setScale(AvroSchemaUtils.getLogicalTypeDecimalScale(schema), RoundingMode.HALF_UP)
                    .unscaledValue().toByteArray();
        }
        // Each char 0-255 becomes one byte through ISO-8859-1.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] toFixedBytes(Schema schema, String value, String text) {
        int size = schema.getFixedSize();
        byte[] bytes;
        if (AvroSchemaUtils.isDuration(schema)) {
            bytes = toDuration(value);
        } else if (AvroSchemaUtils.isLogicalTypeDecimal(schema)) {
            // big-endian two's complement, sign-extended to the fixed size
            byte[] unscaled = toBytes(schema, value, text);
            bytes = new byte[size];
            // Sign extension: at size 4, -1 at scale 0 gives the unscaled byte FF, and the fill
            // makes it FF FF FF FF, while 5 pads to 00 00 00 05.
            Arrays.fill(bytes, unscaled.length > 0 && unscaled[0] < 0 ? (byte) -1 : 0);
            System.arraycopy(unscaled, 0, bytes, size - unscaled.length, unscaled.length);
        } else {
            bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        }
        // This check applies to all three branches, including text of the wrong length and a
        // duration buffer that does not match the fixed size.
        if (bytes.length != size) {
            throw new IllegalArgumentException("Expected " + size + " bytes for " + schema.getFullName() + ": " + value);
        }
        return bytes;
    }

    private static byte[] toDuration(String value) {
        int t = value.indexOf('T');
        // The date part goes to Period and the time part, given back its "P", to Duration. "PT..."
        // has no date part. "P1Y2M3DT4H5M6.789S" gives 14 months, 3 days and 14,706,789 ms.
        Period period = t < 0 ? Period.parse(value) : t == 1 ? Period.ZERO : Period.parse(value.substring(0, t));
        Duration time = t < 0 ? Duration.ZERO : Duration.parse("P" + value.substring(t));
        // Three little-endian ints in this order: months, days, millis.
        return ByteBuffer.allocate(AvroSchemaUtils.AVRO_DURATION_FIXED_SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt((int) period.toTotalMonths())
                .putInt(period.getDays()).putInt((int) time.toMillis()).array();
    }

    private static long toEpochMillis(String value) {
        try {
            // A trailing "Z" is turned into "+00:00" before the offset is parsed. Text without an
            // offset falls back to a UTC local date-time, and after that to a plain number of
            // epoch millis.
            return OffsetDateTime.parse(value.endsWith("Z") ? value.substring(0, value.length() - 1) + "+00:00" : value)
                    .toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (DateTimeParseException e2) {
                return Long.parseLong(value);
            }
        }
    }

    /**
     * Drops a time zone ("Z" or "+hh:mm") that follows the first <code>minLength</code> chars.
     */
    private static String withoutZone(String value, int minLength) {
        // The zone is dropped, not applied: "01:02:03+02:00" with minLength 8 gives "01:02:03".
        for (int i = minLength; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == 'Z' || c == '+' || c == '-') {
                return value.substring(0, i);
            }
        }
        return value;
    }
}
