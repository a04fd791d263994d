package org.talend.transform.io.idocs;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;

import org.apache.commons.lang.StringUtils;

/**
 * Turns the text of an IDoc field into the XML form of its type: NUMC into an integer, DEC into a
 * decimal, DATS (YYYYMMDD) into xs:date, TIMS (HHMMSS) into xs:time, RAW (hexadecimal) into
 * xs:base64Binary and CHAR into its text without the trailing padding. A blank field gives an
 * empty value. A text that does not convert is given back trimmed, and {@link #getLastError()}
 * tells why: 2 invalid date, 3 invalid time, 4 another invalid value (0 when it converted).
 */
public class SapIDocsConverter {

    private static final DateTimeFormatter TIMS = DateTimeFormatter.ofPattern("HHmmss"); //$NON-NLS-1$

    private static final DateTimeFormatter XS_TIME = DateTimeFormatter.ofPattern("HH:mm:ss"); //$NON-NLS-1$

    private int _lastError;

    public String fromNUMC(String value) {
        _lastError = 0;
        String digits = value.trim();
        if (digits.isEmpty()) {
            return digits;
        }
        // Only ASCII digits pass, so a sign or an inner space is an invalid value. BigInteger
        // drops leading zeros, e.g. "000042" gives "42", and takes numbers of any length.
        if (!digits.matches("[0-9]+")) { //$NON-NLS-1$
            _lastError = SapIDocsSegment.INVALID_VALUE;
            return digits;
        }
        return new BigInteger(digits).toString();
    }

    public String fromDEC(String value) {
        _lastError = 0;
        String decimal = value.trim();
        try {
            // toPlainString keeps the exponent out of the output, e.g. "1.5E+3" gives "1500".
            return decimal.isEmpty() ? decimal : new BigDecimal(decimal).toPlainString();
        } catch (NumberFormatException e) {
            _lastError = SapIDocsSegment.INVALID_VALUE;
            return decimal;
        }
    }

    public String fromDATS(String value) {
        _lastError = 0;
        String date = value.trim();
        try {
            // YYYYMMDD becomes YYYY-MM-DD; an all-zero field is no valid date and gives
            // INVALID_DATS.
            return date.isEmpty() ? date : LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE).toString();
        } catch (DateTimeParseException e) {
            _lastError = SapIDocsSegment.INVALID_DATS;
            return date;
        }
    }

    public String fromTIMS(String value) {
        _lastError = 0;
        String time = value.trim();
        try {
            // All six digits are needed, e.g. "143005" gives "14:30:05".
            return time.isEmpty() ? time : LocalTime.parse(time, TIMS).format(XS_TIME);
        } catch (DateTimeParseException e) {
            _lastError = SapIDocsSegment.INVALID_TIMS;
            return time;
        }
    }

    public String fromRAW(char[] value) {
        _lastError = 0;
        String hex = new String(value).trim();
        // A blank field trims to an empty string and gives an empty Base64 value. E.g. "0AFF"
        // gives the bytes 0x0A 0xFF, encoded "Cv8=".
        if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) { //$NON-NLS-1$
            _lastError = SapIDocsSegment.INVALID_VALUE;
            return hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Values above 0x7F wrap to negative bytes; their bits are kept.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    public String fromCHAR(String value) {
        _lastError = 0;
        // Only trailing spaces go; leading spaces are part of the value.
        return StringUtils.stripEnd(value, " "); //$NON-NLS-1$
    }

    /**
     * @return why the last conversion failed, 0 when it did not
     */
    public int getLastError() {
        return _lastError;
    }
}
