/*
 * Turns a CSV writer configuration into a Commons CSV format for printing records. Delimiter,
 * quote, escape and comment marker each come from the first character of their setting. The record
 * separator follows the new line type, trimming is copied over, and a quote mode is applied only
 * when one is set.
 */
package org.talend.transform.io.csv;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.QuoteMode;

/**
 * Builds the Commons CSV format of a {@link CsvConfiguration}.
 */
public final class CsvFormatUtil {

    private CsvFormatUtil() {
    }

    /**
     * @return the format to print with: no header is set, the writer prints it
     */
    public static CSVFormat getCSVFormatForWriting(CsvConfiguration config) {
        // The delimiter must hold at least one character; only the first is used, so ";;" gives
        // ';'.
        CSVFormat format = CSVFormat.DEFAULT.withDelimiter(config.getDelimiter().charAt(0))
                .withQuote(toCharacter(config.getQuoteCharacter())).withEscape(toCharacter(config.getEscapeCharacter()))
                .withCommentMarker(toCharacter(config.getCommentStartCharacter()))
                .withRecordSeparator(getRecordSeparator(config)).withTrim(config.isTrim());
        // With no quote mode set, the format keeps the default quote mode.
        if (config.getQuoteMode() == null) {
            return format;
        }
        // Commons CSV calls NEVER NONE
        return format.withQuoteMode(config.getQuoteMode() == org.talend.transform.io.config.QuoteMode.NEVER
                ? QuoteMode.NONE : QuoteMode.valueOf(config.getQuoteMode().name()));
    }

    /**
     * A null or empty setting gives null, which leaves that feature off in the format; "\"x" gives
     * '"'.
     */
    private static Character toCharacter(String s) {
        return s == null || s.isEmpty() ? null : s.charAt(0);
    }

    /**
     * Only SPECIFIED takes the configured string as it stands; any type not listed here falls back
     * to the platform line separator.
     */
    private static String getRecordSeparator(CsvConfiguration config) {
        switch (config.getNewLineType()) {
        case SPECIFIED:
            return config.getNewLine();
        case WINDOWS:
            return "\r\n";
        case UNIX:
            return "\n";
        case MAC:
            return "\r";
        default:
            return System.lineSeparator();
        }
    }
}
