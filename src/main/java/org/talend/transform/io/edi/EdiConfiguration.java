package org.talend.transform.io.edi;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.EdiRepConfig;
import org.talend.transform.io.config.EdiType;

/**
 * The settings of an EDI writer, built from an {@link EdiRepConfig}. A delimiter left unset takes
 * the default of the EDI type (X12 when no type is set): X12 {@code ~ * :}, EDIFACT {@code ' + :}.
 * A segment delimiter of more than one character, e.g. "~\n", gives its first character as the
 * terminator and a line break after each segment. The configuration carries the delimiters too,
 * so the result handler writes the terminator that the writers use.
 */
public class EdiConfiguration implements RepConfiguration, MutableEdiDelimiters<EdiConfiguration> {

    private static final long serialVersionUID = 1L;

    private final EdiType _ediType;

    private final boolean _includeUna;

    private final boolean _newLineAfterSegment;

    private final char _releaseChar;

    private final char _decimalChar;

    private final String _encoding;

    /**
     * Unlike the other settings, the four delimiters are not final, so the setters can change them
     * while writing.
     */
    private char _segmentTerminator;

    private char _elementSeparator;

    private char _componentSeparator;

    private char _repetitionSeparator;

    public EdiConfiguration(EdiRepConfig repConfig) {
        // Any type but EDIFACT, null included, becomes X12.
        _ediType = repConfig.getEdiType() == EdiType.EDIFACT ? EdiType.EDIFACT : EdiType.X12;
        boolean edifact = _ediType == EdiType.EDIFACT;
        _includeUna = repConfig.getEdifactIncludeUna();
        String segment = repConfig.getSegmentDelimiter();
        // For "~\n" the terminator is '~'.
        _segmentTerminator = toChar(segment, edifact ? '\'' : '~');
        // Any longer value turns on the line break, whatever its extra characters are, e.g. "~~"
        // too.
        _newLineAfterSegment = segment != null && segment.length() > 1;
        _elementSeparator = toChar(repConfig.getElementDelimiter(), edifact ? '+' : '*');
        _componentSeparator = toChar(repConfig.getSubElementDelimiter(), ':');
        // 0 means there is no repetition separator.
        _repetitionSeparator = toChar(repConfig.getRepetitionDelimiter(), (char) 0);
        // 0 means there is no release character.
        _releaseChar = toChar(repConfig.getReleaseChar(), (char) 0);
        _decimalChar = toChar(repConfig.getDecimalChar(), '.');
        // Not defaulted here; a null from the rep config stays null.
        _encoding = repConfig.getEncoding();
    }

    private static char toChar(String delimiter, char defaultValue) {
        // Only the first character of a longer value is kept.
        return delimiter == null || delimiter.isEmpty() ? defaultValue : delimiter.charAt(0);
    }

    /**
     * @return the encoding of the output stream; the rep config gives UTF-8 when none is set
     */
    public String getEncodingOrDefault() {
        return _encoding;
    }

    public EdiType getEdiType() {
        return _ediType;
    }

    /**
     * @return true when an EDIFACT interchange starts with its UNA service string advice
     */
    public boolean isIncludeUna() {
        return _includeUna;
    }

    public boolean isNewLineAfterSegment() {
        return _newLineAfterSegment;
    }

    /**
     * @return the EDIFACT release character that escapes a delimiter inside a value
     */
    public char getReleaseChar() {
        return _releaseChar;
    }

    public char getDecimalChar() {
        return _decimalChar;
    }

    @Override
    public char getSegmentTerminator() {
        return _segmentTerminator;
    }

    @Override
    public char getElementSeparator() {
        return _elementSeparator;
    }

    @Override
    public char getComponentSeparator() {
        return _componentSeparator;
    }

    @Override
    public char getRepetitionSeparator() {
        return _repetitionSeparator;
    }

    @Override
    public EdiConfiguration setSegmentTerminator(char segmentTerminator) {
        // Returns this so that setter calls can be chained.
        _segmentTerminator = segmentTerminator;
        return this;
    }

    @Override
    public EdiConfiguration setElementSeparator(char elementSeparator) {
        _elementSeparator = elementSeparator;
        return this;
    }

    @Override
    public EdiConfiguration setComponentSeparator(char componentSeparator) {
        _componentSeparator = componentSeparator;
        return this;
    }

    @Override
    public EdiConfiguration setRepetitionSeparator(char repetitionSeparator) {
        _repetitionSeparator = repetitionSeparator;
        return this;
    }
}
