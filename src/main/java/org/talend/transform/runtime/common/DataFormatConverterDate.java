package org.talend.transform.runtime.common;

import java.time.DateTimeException;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

import org.talend.transform.schema.SchemaExternalConstants;

/**
 * Converts dates, times and date-times between the native formats that
 * {@link SchemaExternalConstants} names and canonical text. The data type ({@link CommonTypes} 30,
 * 31 or 32) chooses the canonical form: xs:dateTime, xs:date or xs:time, written without a time zone
 * (a time zone in canonical input is dropped). The tree fixes no code for the formats; the code of a
 * format is its index in this table (CC century, YY year, MM month, DD day, HH hour, MM minute, SS
 * second; a two-digit year is in 2000-2099):
 * <table>
 * <caption>Native formats</caption>
 * <tr><td>0</td><td>CCYYMMDD</td><td>1</td><td>YYMMDD</td><td>2</td><td>DDMMYY</td><td>3</td><td>MMDDYY</td></tr>
 * <tr><td>4</td><td>DDMMCCYY</td><td>5</td><td>MMDDCCYY</td><td>6</td><td>HHMM</td><td>7</td><td>HHMMSS</td></tr>
 * <tr><td>8</td><td>CCYYMMDDHHMM</td><td>9</td><td>CCYYMMDDTHHMM</td><td>10</td><td>CCYYMMDDHHMMSS</td><td>11</td><td>YYMMDDHHMM</td></tr>
 * <tr><td>12</td><td>YYMMDDHHMMSS</td><td>13</td><td>DDMMYYHHMM</td><td>14</td><td>DDMMCCYYHHMM</td><td></td><td></td></tr>
 * </table>
 * A date format converts only to and from a date, a time format to and from a time; a date-time
 * format is read into any of the three and written from a date-time.
 */
public class DataFormatConverterDate implements DateConverter {

    /**
     * The array is indexed by format code. Element 0 is the format name used in messages; element
     * 1 is the java.time pattern. "u" is the proleptic year, so STRICT needs no era, and "uu"
     * places a two-digit year in 2000-2099.
     */
    private static final String[][] FORMATS = { { SchemaExternalConstants.DATA_FORMAT_DATE_CCYYMMDD, "uuuuMMdd" },
            { SchemaExternalConstants.DATA_FORMAT_DATE_YYMMDD, "uuMMdd" },
            { SchemaExternalConstants.DATA_FORMAT_DATE_DDMMYY, "ddMMuu" },
            { SchemaExternalConstants.DATA_FORMAT_DATE_MMDDYY, "MMdduu" },
            { SchemaExternalConstants.DATA_FORMAT_DATE_DDMMCCYY, "ddMMuuuu" },
            { SchemaExternalConstants.DATA_FORMAT_DATE_MMDDCCYY, "MMdduuuu" },
            { SchemaExternalConstants.DATA_FORMAT_TIME_HHMM, "HHmm" },
            { SchemaExternalConstants.DATA_FORMAT_TIME_HHMMSS, "HHmmss" },
            { SchemaExternalConstants.DATA_FORMAT_DATETIME_CCYYMMDDHHMM, "uuuuMMddHHmm" },
            { SchemaExternalConstants.DATA_FORMAT_DATETIME_CCYYMMDDTHHMM, "uuuuMMdd'T'HHmm" },
            { SchemaExternalConstants.DATA_FORMAT_DATETIME_CCYYMMDDHHMMSS, "uuuuMMddHHmmss" },
            { SchemaExternalConstants.DATA_FORMAT_DATETIME_YYMMDDHHMM, "uuMMddHHmm" },
            { SchemaExternalConstants.DATA_FORMAT_DATETIME_YYMMDDHHMMSS, "uuMMddHHmmss" },
            { SchemaExternalConstants.DATA_FORMAT_DATETIME_DDMMYYHHMM, "ddMMuuHHmm" },
            { SchemaExternalConstants.DATA_FORMAT_DATETIME_DDMMCCYYHHMM, "ddMMuuuuHHmm" } };

    private char[] _outputBuffer;

    @Override
    public int convert(boolean input, char[] v, int off, int len, int minSize, int maxSize, int dataType,
            int dataFormat, String elemName, Object options) throws ConversionException {
        // Trimmed before the size check, so surrounding spaces never count toward minSize or
        // maxSize on input.
        String value = new String(v, off, len).trim();
        if (dataFormat < 0 || dataFormat >= FORMATS.length) {
            throw new ConversionException(Messages.getMessage("DataFormatConverter_UnknownFormat", dataFormat), elemName, value);
        }
        // STRICT rejects impossible values such as a 30 February instead of moving them to the
        // last day of the month.
        DateTimeFormatter nativeFormat = DateTimeFormatter.ofPattern(FORMATS[dataFormat][1]).withResolverStyle(ResolverStyle.STRICT);
        DateTimeFormatter canonicalFormat;
        DateTimeFormatter canonicalParser;
        // The data type picks the canonical writer and reader. An unknown type fails before any
        // parsing.
        switch (dataType) {
        case CommonTypes.DATETIME:
            // Canonical output always has seconds and never a fraction or zone. The ISO parsers
            // accept both, and they are dropped on output.
            canonicalFormat = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss");
            canonicalParser = DateTimeFormatter.ISO_DATE_TIME;
            break;
        case CommonTypes.DATE:
            canonicalFormat = DateTimeFormatter.ofPattern("uuuu-MM-dd");
            canonicalParser = DateTimeFormatter.ISO_DATE;
            break;
        case CommonTypes.TIME:
            canonicalFormat = DateTimeFormatter.ofPattern("HH:mm:ss");
            canonicalParser = DateTimeFormatter.ISO_TIME;
            break;
        default:
            throw new ConversionException(Messages.getMessage("DataFormatConverter_UnknownType", dataType), elemName, value);
        }
        String result;
        try {
            // Input checks the size of the native text before parsing; output checks it after
            // formatting. Formatting a value that lacks a field of the pattern, such as a date
            // into HHmm, throws DateTimeException, so a date format cannot produce a time.
            result = input ? canonicalFormat.format(nativeFormat.parse(checkSize(value, minSize, maxSize, elemName)))
                    : checkSize(nativeFormat.format(canonicalParser.parse(value)), minSize, maxSize, elemName);
        } catch (DateTimeException e) {
            throw new ConversionException(Messages.getMessage("DataFormatConverterDate_Failed", FORMATS[dataFormat][0],
                    CommonTypes.typeToXsdType(dataType)), elemName, value);
        }
        _outputBuffer = result.toCharArray();
        return _outputBuffer.length;
    }

    /**
     * Returns the text unchanged so it can be used inline. A bound of 0 or less is not checked.
     */
    private static String checkSize(String nativeValue, int minSize, int maxSize, String elemName) throws ConversionException {
        if (minSize > 0 && nativeValue.length() < minSize || maxSize > 0 && nativeValue.length() > maxSize) {
            throw new ConversionException(Messages.getMessage("DataFormatConverter_Size", minSize, maxSize), elemName, nativeValue);
        }
        return nativeValue;
    }

    @Override
    public char[] getOutputBuffer() {
        return _outputBuffer;
    }
}
