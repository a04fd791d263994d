package org.talend.transform.io.csv;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.NewLineType;
import org.talend.transform.io.config.QuoteMode;

/**
 * The settings of the CSV writer, taken from a {@link CsvRepConfig}.
 */
public class CsvConfiguration implements RepConfiguration {

    private static final long serialVersionUID = 1L;

    private final String _delimiter;

    private final String _quoteCharacter;

    private final QuoteMode _quoteMode;

    private final String _commentStartCharacter;

    private final String _escapeCharacter;

    private final NewLineType _newLineType;

    private final String _newLine;

    private final boolean _trim;

    private final boolean _skipHeaderWriting;

    private final boolean _generateDefaultHeader;

    private final String _defaultHeader;

    private final String _encoding;

    /**
     * Every setting is read once here, so later changes to the rep config do not reach this
     * configuration.
     */
    public CsvConfiguration(CsvRepConfig repConfig) {
        _delimiter = repConfig.getDelimiter();
        _quoteCharacter = repConfig.getQuoteCharacter();
        _quoteMode = repConfig.getQuoteMode();
        _commentStartCharacter = repConfig.getCommentStartCharacter();
        _escapeCharacter = repConfig.getEscapeCharacter();
        _newLineType = repConfig.getNewLineType();
        _newLine = repConfig.getNewLine();
        _trim = repConfig.getTrim();
        _skipHeaderWriting = repConfig.getSkipHeaderWriting();
        _generateDefaultHeader = repConfig.getGenerateDefaultHeader();
        _defaultHeader = repConfig.getDefaultHeader();
        _encoding = repConfig.getEncoding();
    }

    /**
     * @return null: the columns are the fields of the record schema
     */
    public CsvHeaderFields getHeaderFields() {
        // With null, CsvSaxWriter builds the columns from the schema of the first root record and
        // names them by the fields' original names.
        return null;
    }

    /**
     * @return the delimiter, of which the first character is used
     */
    public String getDelimiter() {
        // CsvFormatUtil uses only the first character, but CsvHeaderFields splits a default header
        // at the whole string.
        return _delimiter;
    }

    public String getQuoteCharacter() {
        return _quoteCharacter;
    }

    public QuoteMode getQuoteMode() {
        return _quoteMode;
    }

    public String getCommentStartCharacter() {
        return _commentStartCharacter;
    }

    public String getEscapeCharacter() {
        return _escapeCharacter;
    }

    public NewLineType getNewLineType() {
        return _newLineType;
    }

    /**
     * @return the record separator of the SPECIFIED new line type
     */
    public String getNewLine() {
        // Read only when the new line type is SPECIFIED; the other types map to fixed separators
        // in CsvFormatUtil.
        return _newLine;
    }

    public boolean isTrim() {
        return _trim;
    }

    public boolean isSkipHeaderWriting() {
        return _skipHeaderWriting;
    }

    /**
     * @return true to write the field names as the header even when a default header is given
     */
    public boolean isGenerateDefaultHeader() {
        return _generateDefaultHeader;
    }

    /**
     * @return the header names joined by the delimiter, or null
     */
    public String getDefaultHeader() {
        return _defaultHeader;
    }

    public String getEncoding() {
        return _encoding;
    }
}
