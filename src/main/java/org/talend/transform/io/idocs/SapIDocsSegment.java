package org.talend.transform.io.idocs;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.commons.lang.StringUtils;
import org.talend.transform.io.idocs.SapIDocsIDoc.Coordinates;

/**
 * One record of an IDoc file: the line read, or the line being written. The fields of its segment
 * start at an offset in the line (0 in the control record, after the header in a data record);
 * field positions and the highest position count from there.
 * <p>
 * The setters put a value, given in the XML form of its type, into a field in its IDoc form,
 * padded with spaces to the field's width: NUMC digits with leading zeros, DEC the decimal, DATS
 * YYYYMMDD, TIMS HHMMSS, RAW the bytes in hexadecimal, CHAR the text. They return 0 when done,
 * 1 when the value was cut to the width, 2 for an invalid date, 3 for an invalid time, 4 for
 * another invalid value; an invalid value leaves the field blank.
 */
public abstract class SapIDocsSegment {

    public static final int OK = 0;

    public static final int TRUNCATED = 1;

    public static final int INVALID_DATS = 2;

    public static final int INVALID_TIMS = 3;

    public static final int INVALID_VALUE = 4;

    private static final DateTimeFormatter TIMS = DateTimeFormatter.ofPattern("HHmmss"); //$NON-NLS-1$

    protected final SapIDocsIDoc _idoc;

    private final int _offset;

    protected final StringBuilder _line = new StringBuilder();

    /** The fields of the segment in the line, null when the segment is unknown. */
    protected Map<String, Coordinates> _layout;

    protected String _elemName;

    protected SapIDocsSegment(SapIDocsIDoc idoc, int offset) {
        _idoc = idoc;
        _offset = offset;
    }

    /**
     * @return true when the schema is the record of this kind of segment (a data segment: of the
     *         line read)
     */
    public abstract boolean is(Schema schema);

    /**
     * Takes a line read.
     */
    public abstract void setFrom(String line);

    /**
     * @return the name of the segment being written
     */
    public String getElemName() {
        return _elemName;
    }

    /**
     * @return the length of the fields part of the line
     */
    public int getHighestPos() {
        // Clamped at 0, so a line shorter than the header gives 0 rather than a negative length.
        return Math.max(0, _line.length() - _offset);
    }

    public Coordinates getCoordinates(String fieldName) {
        // Returns null for a field name that is not in the layout.
        return _layout.get(fieldName);
    }

    /**
     * @return the characters of a field in the line; fewer, or none, when the line ends first
     */
    public char[] getCharArray(String fieldName) {
        Coordinates coordinates = getCoordinates(fieldName);
        // For example, with offset 10, position 5 and length 3, the field covers characters 15 to
        // 17 of the line.
        int start = _offset + coordinates.getPos();
        // The end is clamped to the line, so a short line yields only the part that exists.
        int end = Math.min(_line.length(), start + coordinates.getLen());
        return start < end ? _line.substring(start, end).toCharArray() : new char[0];
    }

    /**
     * Starts a blank line as long as the header and the segment's fields.
     */
    protected void clear() {
        // Starting from the offset keeps the header area even when the segment has no fields.
        int length = _offset;
        for (Coordinates coordinates : _layout.values()) {
            length = Math.max(length, _offset + coordinates.getPos() + coordinates.getLen());
        }
        _line.setLength(0);
        for (int i = 0; i < length; i++) {
            _line.append(' ');
        }
    }

    /**
     * Puts a text at a position of the line, padded with spaces or cut to the size.
     */
    protected int putAt(String text, int start, int size) {
        // The line is padded first, so setCharAt never writes past its end.
        while (_line.length() < start + size) {
            _line.append(' ');
        }
        for (int i = 0; i < size; i++) {
            // For example, putAt("AB", 4, 5) writes "AB" followed by three spaces into characters
            // 4 to 8.
            _line.setCharAt(start + i, i < text.length() ? text.charAt(i) : ' ');
        }
        // The text is cut to the size in every case. TRUNCATED only reports that characters were
        // lost.
        return text.length() > size ? TRUNCATED : OK;
    }

    public int setCHAR(String value, int pos, int maxSize) {
        return putAt(value, _offset + pos, maxSize);
    }

    public int setNUMC(String value, int pos, int maxSize) {
        String digits = value.trim();
        // An empty or blank value passes this check and becomes all zeros. For example, "42" at
        // width 5 becomes "00042".
        if (!digits.matches("[0-9]*")) { //$NON-NLS-1$
            return INVALID_VALUE;
        }
        // leftPad leaves longer digit strings unchanged, so setCHAR cuts them and returns
        // TRUNCATED.
        return setCHAR(StringUtils.leftPad(digits, maxSize, '0'), pos, maxSize);
    }

    public int setDEC(String value, int pos, int maxSize) {
        try {
            // The value is only checked here. The trimmed text is written as given, so "1.50"
            // stays "1.50".
            new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return INVALID_VALUE;
        }
        return setCHAR(value.trim(), pos, maxSize);
    }

    public int setDATS(String value, int pos, int maxSize) {
        try {
            // an xs:date may end with a time zone
            String date = value.isEmpty() ? value : LocalDate.parse(value.substring(0, Math.min(10, value.length())))
                    .format(DateTimeFormatter.BASIC_ISO_DATE);
            return setCHAR(date, pos, maxSize);
        } catch (DateTimeParseException e) {
            return INVALID_DATS;
        }
    }

    public int setTIMS(String value, int pos, int maxSize) {
        try {
            // an xs:time may have fractional seconds and a time zone
            String time = value.isEmpty() ? value : LocalTime.parse(value.substring(0, Math.min(8, value.length())))
                    .format(TIMS);
            return setCHAR(time, pos, maxSize);
        } catch (DateTimeParseException e) {
            return INVALID_TIMS;
        }
    }

    /**
     * @param value the bytes in base64, the XML form of binary values
     */
    public int setRAW(String value, int pos, int maxSize) {
        byte[] bytes;
        try {
            // An empty value decodes to no bytes and leaves the field blank.
            bytes = Base64.getDecoder().decode(value.trim());
        } catch (IllegalArgumentException e) {
            return INVALID_VALUE;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two uppercase hex digits, so a field of width 4 holds 2 bytes.
            hex.append(String.format("%02X", b)); //$NON-NLS-1$
        }
        return setCHAR(hex.toString(), pos, maxSize);
    }

    /**
     * Writes the line and a line break.
     */
    public void write(SapIDocsOutputHandler output) throws IOException {
        output.write(_line.toString());
        // The line ends with "\n" on every platform.
        output.write("\n"); //$NON-NLS-1$
    }
}
