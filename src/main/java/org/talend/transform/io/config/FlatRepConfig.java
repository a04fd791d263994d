/*
 * Holds the settings for flat data as keys of a backing JSON object: encoding, byte order,
 * new-line type or a user-specified new line, rows to skip, positional, truncatable and binary
 * flags, and output delimiter and header options. Each setter writes one key and returns the
 * instance for chaining from newBuilder() to build(), which returns that same instance. When a key
 * is absent or JSON null, getters fall back to UTF-8 encoding, BIG_ENDIAN byte order, the PLATFORM
 * new-line type and a comma output delimiter, to false for flags and 0 for the skip count, and to
 * null for the other strings. Unlike the EDI and HL7 v2 configs, it extends RepConfigBase
 * directly.
 */
package org.talend.transform.io.config;

import org.json.JSONObject;

/**
 * Class for managing a configuration for the flat (delimited, positional, truncating) data representations
 * 
 *
 */
public class FlatRepConfig extends RepConfigBase {

	public static final String REP_NAME = "Flat";

	/**
	 * Equals this class's fully qualified name. getClassName returns it, and
	 * ElementIOConfig.setRepConfig uses it as the key that wraps this config's JSON.
	 */
	public static final String CLASSNAME = "org.talend.transform.io.config.FlatRepConfig";

	/**
	 * JSON field names
	 */
	private static final String PAD_OCCURS = "padOccurs";

	private static final String OUTPUT_DELIMITED_HEADER_USE_PATH_NAMES = "outputDelimitedHeaderUsePathNames";

	private static final String OUTPUT_DELIMITED_HEADER = "outputDelimitedHeader";

	private static final String PAD_OUTPUT_AS_DELIMITED = "padOutputAsDelimited";

	private static final String OUTPUT_DELIMITER_TO_USE = "outputDelimiterToUse";

	private static final String OUTPUT_DELIMITER = "outputDelimiter";

	private static final String OUTPUT_AS_DELIMITED = "outputAsDelimited";

	private static final String TRUNCATABLE = "truncatable";

	private static final String POSITIONAL = "positional";

	private static final String NEW_LINE_TYPE = "newLineType";

	private static final String USER_SPECIFIED_NEW_LINE = "userSpecifiedNewLine";

	private static final String IGNORE_AMBIGUOUS_INIT_TERMS = "ignoreAmbiguousInitTerms";

	private static final String BINARY_ENCODE_DECIMALS = "binaryEncodeDecimals";

	private static final String NUM_ROWS_SKIP = "numRowsSkip";

	private static final String BINARY_PHYSICAL_ENCODING = "binaryPhysicalEncoding";

	private static final String BYTE_ORDER = "byteOrder";

	private static final String ENCODING = "encoding";

	/**
	 * Default values
	 */
	private static final String DEFAULT_ENCODING = "UTF-8";

	private static final String DEFAULT_BYTE_ORDER = "BIG_ENDIAN"; // TODO: load this from an enum

	private static final String DEFAULT_NEW_LINE_TYPE = "PLATFORM";

	private static final String DEFAULT_OUTPUT_DELIMITER = ",";

	public FlatRepConfig() {
		// Passes REP_NAME to the RepConfigBase constructor; the JSON form below instead takes an
		// existing object.
		super(REP_NAME);
	}

	public FlatRepConfig(JSONObject jo) {
		super(jo);
	}

	@Override
	public String getClassName() {
		return CLASSNAME;
	}

	public String getEncoding() {

		// Returns "UTF-8" only when the key is absent or JSON null; a stored empty string comes
		// back unchanged.
		return optString(ENCODING, DEFAULT_ENCODING);
	}

	public FlatRepConfig setEncoding(String encoding) {
		put(ENCODING, encoding);
		return this;
	}

	public String getByteOrder() {

		// Byte order is kept as a plain string, so whatever text was stored is returned without
		// any check against a set of names.
		return optString(BYTE_ORDER, DEFAULT_BYTE_ORDER);
	}

	public FlatRepConfig setByteOrder(String byteOrder) {
		put(BYTE_ORDER, byteOrder);
		return this;
	}

	public boolean getBinaryPhysicalEncoding() {
		return optBoolean(BINARY_PHYSICAL_ENCODING);
	}

	public FlatRepConfig setBinaryPhysicalEncoding(boolean binaryPhysicalEncoding) {
		put(BINARY_PHYSICAL_ENCODING, binaryPhysicalEncoding);
		return this;
	}

	public int getNumRowsSkip() {
		// An absent key gives 0; the wrapped form {"numRowsSkip":{"int":2}} gives 2.
		return optInt(NUM_ROWS_SKIP);
	}

	public FlatRepConfig setNumRowsSkip(int numRowsSkip) {
		put(NUM_ROWS_SKIP, numRowsSkip);
		return this;
	}

	public boolean getBinaryEncodeDecimals() {
		return optBoolean(BINARY_ENCODE_DECIMALS);
	}

	public FlatRepConfig setBinaryEncodeDecimals(boolean binaryEncodeDecimals) {
		put(BINARY_ENCODE_DECIMALS, binaryEncodeDecimals);
		return this;
	}

	public boolean getIgnoreAmbiguousInitTerms() {
		return optBoolean(IGNORE_AMBIGUOUS_INIT_TERMS);
	}

	public FlatRepConfig setIgnoreAmbiguousInitTerms(boolean ignoreAmbiguousInitTerms) {
		put(IGNORE_AMBIGUOUS_INIT_TERMS, ignoreAmbiguousInitTerms);
		return this;
	}

	public String getUserSpecifiedNewLine() {
		return optString(USER_SPECIFIED_NEW_LINE);
	}

	public FlatRepConfig setUserSpecifiedNewLine(String userSpecifiedNewLine) {
		put(USER_SPECIFIED_NEW_LINE, userSpecifiedNewLine);
		return this;
	}

	public NewLineType getNewLineType() {
		// With the key absent, the default "PLATFORM" goes to NewLineType.valueOf. A stored name
		// that matches no constant, including an empty string, makes valueOf throw
		// IllegalArgumentException.
		String s = optEnum(NEW_LINE_TYPE, "org.talend.transform.io.config.NewLineType", DEFAULT_NEW_LINE_TYPE);
		return NewLineType.valueOf(s); // TODO: handle invalid value
	}

	public FlatRepConfig setNewLineType(NewLineType newLineType) {
		// Stores the constant's name. Null removes the key, so the getter then falls back to
		// PLATFORM.
		put(NEW_LINE_TYPE, newLineType == null ? null : newLineType.toString());
		return this;
	}

	public boolean getPositional() {
		return optBoolean(POSITIONAL);
	}

	public FlatRepConfig setPositional(boolean positional) {
		put(POSITIONAL, positional);
		return this;
	}

	public boolean getTruncatable() {
		return optBoolean(TRUNCATABLE);
	}

	public FlatRepConfig setTruncatable(boolean truncatable) {
		put(TRUNCATABLE, truncatable);
		return this;
	}

	public boolean getOutputAsDelimited() {
		return optBoolean(OUTPUT_AS_DELIMITED);
	}

	public FlatRepConfig setOutputAsDelimited(boolean outputAsDelimited) {
		put(OUTPUT_AS_DELIMITED, outputAsDelimited);
		return this;
	}

	public String getOutputDelimiter() {
		// Falls back to a comma, whereas getOutputDelimiterToUse below has no default and returns
		// null when it is unset.
		return optString(OUTPUT_DELIMITER, DEFAULT_OUTPUT_DELIMITER);
	}

	public FlatRepConfig setOutputDelimiter(String outputDelimiter) {
		put(OUTPUT_DELIMITER, outputDelimiter);
		return this;
	}

	public String getOutputDelimiterToUse() {
		return optString(OUTPUT_DELIMITER_TO_USE);
	}

	public FlatRepConfig setOutputDelimiterToUse(String outputDelimiterToUse) {
		put(OUTPUT_DELIMITER_TO_USE, outputDelimiterToUse);
		return this;
	}

	public boolean getPadOutputAsDelimited() {
		return optBoolean(PAD_OUTPUT_AS_DELIMITED);
	}

	public FlatRepConfig setPadOutputAsDelimited(boolean padOutputAsDelimited) {
		put(PAD_OUTPUT_AS_DELIMITED, padOutputAsDelimited);
		return this;
	}

	public boolean getOutputDelimitedHeader() {
		return optBoolean(OUTPUT_DELIMITED_HEADER);
	}

	public FlatRepConfig setOutputDelimitedHeader(boolean outputDelimitedHeader) {
		put(OUTPUT_DELIMITED_HEADER, outputDelimitedHeader);
		return this;
	}

	public boolean getOutputDelimitedHeaderUsePathNames() {
		return optBoolean(OUTPUT_DELIMITED_HEADER_USE_PATH_NAMES);
	}

	public FlatRepConfig setOutputDelimitedHeaderUsePathNames(boolean outputDelimitedHeaderUsePathNames) {
		put(OUTPUT_DELIMITED_HEADER_USE_PATH_NAMES, outputDelimitedHeaderUsePathNames);
		return this;
	}

	public boolean getPadOccurs() {
		return optBoolean(PAD_OCCURS);
	}

	public FlatRepConfig setPadOccurs(boolean padOccurs) {
		put(PAD_OCCURS, padOccurs);
		return this;
	}

	public static FlatRepConfig newBuilder() {
		return new FlatRepConfig();
	}

	/**
	 * Returns the same instance rather than a copy, so the builder and the result stay one object.
	 */
	public FlatRepConfig build() {
		return this;
	}

}
