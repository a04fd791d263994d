/*
 * Holds the settings for EDI data (X12 or EDIFACT type, segment, element, sub-element and
 * repetition delimiters, release and decimal characters, and two flags) as keys of a backing JSON
 * object that it inherits through CharRepConfigBase. Each setter writes one key and returns the
 * same instance, so calls chain from newBuilder() to build(). Getters read a key with the
 * inherited opt helpers. When the key is missing they fall back to a fixed default for the
 * repetition delimiter, release character and decimal character, and to null or false for the
 * rest.
 */
package org.talend.transform.io.config;

import org.json.JSONObject;

/**
 * Class for managing a configuration for the Edi (EDIFACT, ANSIX 12) data representation
 * 
 *
 */
public class EdiRepConfig extends CharRepConfigBase<EdiRepConfig> {

	public static final String REP_NAME = "Edi";

	public static final String CLASSNAME = "org.talend.transform.io.config.EdiRepConfig";
	
	/**
	 * JSON field names
	 */
	private static final String TRACK_SECTIONS = "trackSections";

	private static final String DECIMAL_CHAR = "decimalChar";

	private static final String RELEASE_CHAR = "releaseChar";

	private static final String REPETITION_DELIMITER = "repetitionDelimiter";

	private static final String SUB_ELEMENT_DELIMITER = "subElementDelimiter";

	private static final String ELEMENT_DELIMITER = "elementDelimiter";

	private static final String SEGMENT_DELIMITER = "segmentDelimiter";

	private static final String EDIFACT_INCLUDE_UNA = "edifactIncludeUna";

	private static final String EDI_TYPE = "ediType";

	/**
	 * Default values
	 */
	private static final String DEFAULT_REPETITION_DELIMITER = "^";
		
	private static final String DEFAULT_RELEASE_CHAR = "\\";
		
	private static final String DEFAULT_DECIMAL_CHAR = ".";

	public EdiRepConfig() {
		super(REP_NAME);
	}

	public EdiRepConfig(JSONObject jo) {
		super(jo);
	}

	@Override
	public String getClassName() {
		return CLASSNAME;
	}

	public EdiType getEdiType() {
		// The stored value may be a plain name or an object keyed by the enum class name given
		// here, so {"ediType":{"org.talend.transform.io.config.EdiType":"X12"}} gives "X12" and
		// then EdiType.X12. A missing key or an empty string returns null, and any other unknown
		// name makes valueOf throw IllegalArgumentException.
		String s = optEnum(EDI_TYPE, "org.talend.transform.io.config.EdiType");
		return s == null || s.isEmpty() ? null : EdiType.valueOf(s);
	}

	public EdiRepConfig setEdiType(EdiType ediType) {
		// The enum is stored as its name. For null, org.json's put removes the key, so getEdiType
		// then returns null.
		put(EDI_TYPE, ediType == null ? null : ediType.toString());
		return this;
	}

	public boolean getEdifactIncludeUna() {
		return optBoolean(EDIFACT_INCLUDE_UNA);
	}

	public EdiRepConfig setEdifactIncludeUna(boolean edifactIncludeUna) {
		put(EDIFACT_INCLUDE_UNA, edifactIncludeUna);
		return this;
	}

	public String getSegmentDelimiter() {
		return optString(SEGMENT_DELIMITER);
	}

	public EdiRepConfig setSegmentDelimiter(String segmentDelimiter) {
		put(SEGMENT_DELIMITER, segmentDelimiter);
		return this;
	}
	
	public String getElementDelimiter() {
		return optString(ELEMENT_DELIMITER);
	}

	public EdiRepConfig setElementDelimiter(String elementDelimiter) {
		put(ELEMENT_DELIMITER, elementDelimiter);
		return this;
	}
	
	public String getSubElementDelimiter() {
		return optString(SUB_ELEMENT_DELIMITER);
	}

	public EdiRepConfig setSubElementDelimiter(String subElementDelimiter) {
		put(SUB_ELEMENT_DELIMITER, subElementDelimiter);
		return this;
	}
	
	public String getRepetitionDelimiter() {
		// "^" is used only when the key is absent or JSON null; a stored empty string is returned
		// as it is.
		return optString(REPETITION_DELIMITER, DEFAULT_REPETITION_DELIMITER);
	}

	public EdiRepConfig setRepetitionDelimiter(String repetitionDelimiter) {
		put(REPETITION_DELIMITER, repetitionDelimiter);
		return this;
	}
	
	public String getReleaseChar() {
		return optString(RELEASE_CHAR, DEFAULT_RELEASE_CHAR);
	}

	public EdiRepConfig setReleaseChar(String releaseChar) {
		put(RELEASE_CHAR, releaseChar);
		return this;
	}
	
	public String getDecimalChar() {
		return optString(DECIMAL_CHAR, DEFAULT_DECIMAL_CHAR);
	}

	public EdiRepConfig setDecimalChar(String decimalChar) {
		put(DECIMAL_CHAR, decimalChar);
		return this;
	}
	
	public boolean getTrackSections() {
		return optBoolean(TRACK_SECTIONS);
	}

	public EdiRepConfig setTrackSections(boolean trackSections) {
		put(TRACK_SECTIONS, trackSections);
		return this;
	}

	public static EdiRepConfig newBuilder() {
		return new EdiRepConfig();
	}
		
	/**
	 * Returns the same instance without copying it, so later setter calls on the builder still
	 * change the built config.
	 */
	public EdiRepConfig build() {
		return this;
	}

	@Override
	public EdiRepConfig self() {
		return this;
	}

}
