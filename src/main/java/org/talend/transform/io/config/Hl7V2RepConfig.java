/*
 * Holds the settings for HL7 v2 data as keys of a JSON object inherited through CharRepConfigBase:
 * field, component, subcomponent and repetition delimiters, an escape character and a flag for
 * reordering out-of-order segments. Setters write one key and return the instance, so calls chain
 * from newBuilder() to build(), which returns that same instance. When their keys are absent, the
 * delimiters and escape character read back as |, ^, &, ~ and a backslash, and the flag reads back
 * as false.
 */
package org.talend.transform.io.config;

import org.json.JSONObject;

/**
 * Class for managing a configuration for the HL7 v2 data representation
 * 
 *
 */
public class Hl7V2RepConfig extends CharRepConfigBase<Hl7V2RepConfig> {

	public static final String REP_NAME = "Hl7V2";

	public static final String CLASSNAME = "org.talend.transform.io.config.Hl7V2RepConfig";
	
	/**
	 * JSON field names
	 */
	private static final String ESCAPE_CHAR = "escapeChar";

	private static final String REPETITION_DELIMITER = "repetitionDelimiter";

	private static final String SUBCOMPONENT_DELIMITER = "subcomponentDelimiter";

	private static final String COMPONENT_DELIMITER = "componentDelimiter";

	private static final String FIELD_DELIMITER = "fieldDelimiter";

	private static final String REORDER_OUT_OF_ORDER_SEGMENTS = "reorderOutOfOrderSegments";

	/**
	 * Default values
	 */
	private static final String DEFAULT_FIELD_DELIMITER = "|";
	
	private static final String DEFAULT_COMPONENT_DELIMITER = "^";
	
	private static final String DEFAULT_SUBCOMPONENT_DELIMITER = "&";
	
	/**
	 * This default differs from EdiRepConfig, whose repetition delimiter defaults to "^", the
	 * component default here, although both classes use the same key name.
	 */
	private static final String DEFAULT_REPETITION_DELIMITER = "~";
	
	private static final String DEFAULT_ESCAPE_CHAR = "\\";

	public Hl7V2RepConfig() {
		super(REP_NAME);
	}

	public Hl7V2RepConfig(JSONObject jo) {
		super(jo);
	}

	@Override
	public String getClassName() {
		return CLASSNAME;
	}

	public boolean getReorderOutOfOrderSegments() {
		return optBoolean(REORDER_OUT_OF_ORDER_SEGMENTS);
	}

	public Hl7V2RepConfig setReorderOutOfOrderSegments(boolean reorderOutOfOrderSegments) {
		put(REORDER_OUT_OF_ORDER_SEGMENTS, reorderOutOfOrderSegments);
		return this;
	}

	public String getFieldDelimiter() {
		// An explicit value stored under the key, even an empty one, is returned as it is; only an
		// absent or JSON null key gives "|".
		return optString(FIELD_DELIMITER, DEFAULT_FIELD_DELIMITER);
	}

	public Hl7V2RepConfig setFieldDelimiter(String fieldDelimiter) {
		put(FIELD_DELIMITER, fieldDelimiter);
		return this;
	}
	
	public String getComponentDelimiter() {
		return optString(COMPONENT_DELIMITER, DEFAULT_COMPONENT_DELIMITER);
	}

	public Hl7V2RepConfig setComponentDelimiter(String componentDelimiter) {
		put(COMPONENT_DELIMITER, componentDelimiter);
		return this;
	}
	
	public String getSubcomponentDelimiter() {
		return optString(SUBCOMPONENT_DELIMITER, DEFAULT_SUBCOMPONENT_DELIMITER);
	}

	public Hl7V2RepConfig setSubcomponentDelimiter(String subcomponentDelimiter) {
		put(SUBCOMPONENT_DELIMITER, subcomponentDelimiter);
		return this;
	}
	
	public String getRepetitionDelimiter() {
		return optString(REPETITION_DELIMITER, DEFAULT_REPETITION_DELIMITER);
	}

	public Hl7V2RepConfig setRepetitionDelimiter(String repetitionDelimiter) {
		put(REPETITION_DELIMITER, repetitionDelimiter);
		return this;
	}
	
	public String getEscapeChar() {
		return optString(ESCAPE_CHAR, DEFAULT_ESCAPE_CHAR);
	}

	public Hl7V2RepConfig setEscapeChar(String escapeChar) {
		put(ESCAPE_CHAR, escapeChar);
		return this;
	}
	
	public static Hl7V2RepConfig newBuilder() {
		return new Hl7V2RepConfig();
	}
		
	public Hl7V2RepConfig build() {
		return this;
	}

	@Override
	public Hl7V2RepConfig self() {
		return this;
	}

}
