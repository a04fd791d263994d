/*
 * Holds CSV representation settings as named properties through CharRepConfigBase, which adds the
 * encoding. The getters for delimiter, quote character, empty-line handling and new-line type pass
 * a built-in fallback, and the other getters pass none. Enum settings are stored as strings and
 * turned back into QuoteMode or NewLineType on read. Every setter returns this for chaining from
 * newBuilder.
 */
package org.talend.transform.io.config;

import org.json.JSONObject;

/**
 * Binding T to CsvRepConfig makes the inherited setEncoding return CsvRepConfig, so it can sit
 * anywhere in a setter chain.
 */
public class CsvRepConfig extends CharRepConfigBase<CsvRepConfig> {

	public static final String REP_NAME = "Csv";
	public static final String CLASSNAME = "org.talend.transform.io.config.CsvRepConfig";

	private static final String TRIM = "trim";
	private static final String NEW_LINE = "newLine";
	private static final String NEW_LINE_TYPE = "newLineType";
	private static final String IGNORE_EMPTY_LINES = "ignoreEmptyLines";
	private static final String IGNORE_SURROUNDING_SPACES = "ignoreSurroundingSpaces";
	private static final String ESCAPE_CHARACTER = "escapeCharacter";
	private static final String COMMENT_START_CHARACTER = "commentStartCharacter";
	private static final String QUOTE_MODE = "quoteMode";
	private static final String QUOTE_CHARACTER = "quoteCharacter";
	private static final String DELIMITER = "delimiter";
	private static final String DEFAULT_HEADER = "defaultHeader";
	private static final String GENERATE_DEFAULT_HEADER = "generateDefaultHeader";
	private static final String SKIP_HEADER_WRITING = "skipHeaderWriting";
	private static final String SKIP_HEADER_READING = "skipHeaderReading";

	/**
	 * Fallbacks passed to the getters below; for example, getDelimiter hands "," to optString.
	 */
	private static final boolean DEFAULT_IGNORE_EMPTY_LINES = true;
	private static final String DEFAULT_NEW_LINE_TYPE = "PLATFORM";
	private static final String DEFAULT_DELIMITER = ",";
	private static final String DEFAULT_QUOTE_CHARACTER = "\"";

	public CsvRepConfig() {
		super(REP_NAME);
	}

	/**
	 * Starts from existing JSON rather than from REP_NAME.
	 */
	public CsvRepConfig(JSONObject jo) {
		super(jo);
	}

	@Override
	public String getClassName() {
		return CLASSNAME;
	}

	public boolean getSkipHeaderReading() {
		return optBoolean(SKIP_HEADER_READING);
	}

	public CsvRepConfig setSkipHeaderReading(boolean skipHeaderReading) {
		put(SKIP_HEADER_READING, skipHeaderReading);
		return this;
	}

	public boolean getSkipHeaderWriting() {
		return optBoolean(SKIP_HEADER_WRITING);
	}

	public CsvRepConfig setSkipHeaderWriting(boolean skipHeaderWriting) {
		put(SKIP_HEADER_WRITING, skipHeaderWriting);
		return this;
	}

	public boolean getGenerateDefaultHeader() {
		return optBoolean(GENERATE_DEFAULT_HEADER);
	}

	public CsvRepConfig setGenerateDefaultHeader(boolean generateDefaultHeader) {
		put(GENERATE_DEFAULT_HEADER, generateDefaultHeader);
		return this;
	}

	public String getDefaultHeader() {
		return optString(DEFAULT_HEADER);
	}

	public CsvRepConfig setDefaultHeader(String defaultHeader) {
		put(DEFAULT_HEADER, defaultHeader);
		return this;
	}

	public String getDelimiter() {
		return optString(DELIMITER, DEFAULT_DELIMITER);
	}

	public CsvRepConfig setDelimiter( String delimiter ){
		put(DELIMITER, delimiter);
		return this;
	}

	public String getQuoteCharacter() {
		return optString(QUOTE_CHARACTER, DEFAULT_QUOTE_CHARACTER);
	}

	public CsvRepConfig setQuoteCharacter( String quoteCharacter) {
		put(QUOTE_CHARACTER, quoteCharacter);
		return this;
	}

	public QuoteMode getQuoteMode() {
		// The enum's class name is passed along with the key; a null result means no quote mode
		// and is returned as null rather than passed to valueOf.
		String s = optEnum(QUOTE_MODE, "org.talend.transform.io.config.QuoteMode");
		// A non-null string that names no QuoteMode constant makes valueOf throw
		// IllegalArgumentException.
		return s == null ? null : QuoteMode.valueOf(s);
	}

	public CsvRepConfig setQuoteMode( QuoteMode quoteMode ) {
		// Null is stored as a null value; otherwise the constant's toString is stored, which is
		// what getQuoteMode later hands to valueOf.
		put(QUOTE_MODE, quoteMode == null ? null : quoteMode.toString());
		return this;
	}

	public String getCommentStartCharacter( ) {
		return optString(COMMENT_START_CHARACTER);
	}

	public CsvRepConfig setCommentStartCharacter( String commentStartCharacter ) {
		put(COMMENT_START_CHARACTER, commentStartCharacter);
		return this;
	}

	public String getEscapeCharacter( ) {
		return optString(ESCAPE_CHARACTER);
	}

	public CsvRepConfig setEscapeCharacter( String escapeCharacter ) {
		put(ESCAPE_CHARACTER, escapeCharacter);
		return this;
	}

	public boolean getIgnoreSurroundingSpaces( ) {
		return optBoolean(IGNORE_SURROUNDING_SPACES);
	}

	public CsvRepConfig setIgnoreSurroundingSpaces( boolean ignoreSurroundingSpaces ) {
		put(IGNORE_SURROUNDING_SPACES, ignoreSurroundingSpaces);
		return this;
	}

	public boolean getIgnoreEmptyLines() {
		// Passes true as the fallback, the only boolean setting in this class that does.
		return optBoolean(IGNORE_EMPTY_LINES, DEFAULT_IGNORE_EMPTY_LINES);
	}

	public CsvRepConfig setIgnoreEmptyLines(boolean ignoreEmptyLines) {
		put(IGNORE_EMPTY_LINES, ignoreEmptyLines);
		return this;
	}

	public NewLineType getNewLineType() {
		// Unlike getQuoteMode there is no null check: the result goes straight to valueOf, with
		// "PLATFORM" supplied as the fallback.
		String s = optEnum(NEW_LINE_TYPE, "org.talend.transform.io.config.NewLineType", DEFAULT_NEW_LINE_TYPE);
		return NewLineType.valueOf(s);
	}

	public CsvRepConfig setNewLineType( NewLineType newLineType ) {
		put(NEW_LINE_TYPE, newLineType == null ? null : newLineType.toString());
		return this;
	}

	public String getNewLine( ) {
		// Uses a separate key from NEW_LINE_TYPE, and this string getter has no fallback.
		return optString(NEW_LINE);
	}

	public CsvRepConfig setNewLine( String newLine ) {
		put(NEW_LINE, newLine);
		return this;
	}

	public boolean getTrim( ) {
		return optBoolean(TRIM);
	}

	public CsvRepConfig setTrim( boolean trim ) {
		put(TRIM, trim);
		return this;
	}
	
	 public static CsvRepConfig newBuilder() {
	        return new CsvRepConfig();
	    }
	    
	    public CsvRepConfig build() {
	        return this;
	    }

	@Override
	public CsvRepConfig self() {
		// Returns this, so the CharRepConfigBase setters yield a CsvRepConfig.
		return this;
	}

}
