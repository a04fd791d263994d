/*
 * Holds shared parsing constants for the expression interpreter: a pattern for decimal numbers
 * with a point, two date formatters, and an enum that resolves date-time unit names and one-letter
 * codes to a unit. Each member is independent and is used by reference from elsewhere in the
 * interpreter.
 */
package org.talend.transform.expression.language.interpreter;

import java.time.temporal.ChronoField;
import java.util.Arrays;
import java.util.regex.Pattern;

public class AvroExprFunctionsConstant {

    /**
     * A decimal point is required, so "1.", ".5" and "-2.5e10" match but "12" does not. The sign
     * and the exponent are optional.
     */
    public static final Pattern STRING_DECIMAL = Pattern.compile("[+-]?(\\d+\\.\\d*|\\.\\d+)([eE][+-]?\\d+)?"); //$NON-NLS-1$
    /**
     * The date is required; the time, a three-digit fraction and the offset are optional. Missing
     * time fields default to zero and a missing offset defaults to zero seconds.
     */
    public static final java.time.format.DateTimeFormatter formatter = new java.time.format.DateTimeFormatterBuilder()
            .appendPattern("uuuu-MM-dd['T'HH:mm:ss][.SSS][xxx][xx][X]").parseDefaulting(ChronoField.HOUR_OF_DAY, 0) //$NON-NLS-1$
            .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0).parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
            .parseDefaulting(ChronoField.NANO_OF_SECOND, 0).parseDefaulting(ChronoField.OFFSET_SECONDS, 0).toFormatter();
    /**
     * Each bracketed section is optional, so slash-separated, dash-separated or unseparated dates
     * are all accepted.
     */
    public static final java.time.format.DateTimeFormatter dateformatter = java.time.format.DateTimeFormatter
            .ofPattern("[yyyy/MM/dd][yyyy-MM-dd][yyyyMMdd]"); //$NON-NLS-1$

    public static enum DateTimeConstantType {
        DATE("Date"), //$NON-NLS-1$
        DAY("Days", "Day", "Day of Month", "d"), //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
        DAY_OF_YEAR("Day of Year", "D"), //$NON-NLS-1$//$NON-NLS-2$
        DAY_OF_WEEK("Day of Week", "e", "E"), //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        HOUR("Hour", "Hours", "H"), //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        MILLISECOND("Millisecond", "Milliseconds", "A"), //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        MINUTE("Minute", "Minutes", "m"), //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        MONTH("Month", "Months", "M", "L"), //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
        SECOND("Second", "Seconds", "s"), //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        TIME("Time"), //$NON-NLS-1$
        TIMEZONE("TimeZone", "V", "z"), //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        WEEK("Weeks", "Week", "W"), //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        WEEK_OF_YEAR("Week of Year", "w"), //$NON-NLS-1$//$NON-NLS-2$
        YEAR("Year", "Years", "Y", "u");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$

        /**
         * The getValues method returns this array itself, so writing to it changes what getType
         * matches.
         */
        private String values[];

        private DateTimeConstantType(String... value) {
            values = value;
        }

        public String[] getValues() {
            return values;
        }

        /**
         * Names longer than one char match ignoring case. Single chars match exactly, which keeps
         * "M" (month) and "m" (minute), "D" and "d", and "W" and "w" distinct. The first type in
         * declaration order wins. An empty string or an unmatched value returns null, and a null
         * value throws NullPointerException.
         */
        public static DateTimeConstantType getType(String value) {
            if (value.length() > 1) {
                for (DateTimeConstantType valueType : values()) {
                    boolean contains = Arrays.stream(valueType.values).anyMatch(value::equalsIgnoreCase);
                    if (contains) {
                        return valueType;
                    }
                }
            } else if (value.length() == 1) {
                for (DateTimeConstantType valueType : values()) {
                    boolean contains = Arrays.stream(valueType.values).anyMatch(value::equals);
                    if (contains) {
                        return valueType;
                    }
                }
            }
            return null;
        }
    }

}
