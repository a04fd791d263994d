/*
 * Stores COBOL representation settings as named properties through RepConfigBase: encoding, byte
 * order, an occurs threshold, and flags for how packed, zoned and display decimals are read. Every
 * setter returns this, so calls chain from newBuilder, and build returns the same instance.
 */
package org.talend.transform.io.config;

import org.json.JSONObject;

/**
 * Extends RepConfigBase directly rather than CharRepConfigBase, so it defines its own encoding key
 * and getter.
 */
public class CobolRepConfig extends RepConfigBase {

    public static final String REP_NAME = "Cobol";
    public static final String CLASSNAME = "org.talend.transform.io.config.CobolRepConfig";

    private static final String INPUT_VARIABLE_BLOCKED_FORMAT = "inputVariableBlockedFormat";
    private static final String ALLOW_ANY_CHAR_FOR_PACKED_DECIMALS = "allowAnyCharForPackedDecimals";
    private static final String ALLOW_ANY_CHAR_FOR_ZONED_DECIMALS = "allowAnyCharForZonedDecimals";
    private static final String ALLOW_ANY_CHAR_FOR_DISPLAY_DECIMALS = "allowAnyCharForDisplayDecimals";
    private static final String ALLOW_SPACES_FOR_PACKED_DECIMALS = "allowSpacesForPackedDecimals";
    private static final String PAD_DECIMALS_ON_READ_WITH_LEADING_ZEROES = "padDecimalsOnReadWithLeadingZeroes";
    private static final String LARGE_OCCURS_ERROR_THRESHOLD = "largeOccursErrorThreshold";
    private static final String BYTE_ORDER = "byteOrder";
    /**
     * Same key string that CharRepConfigBase uses, but here it is read without that class's UTF-8
     * fallback.
     */
    private static final String ENCODING = "encoding";


    public CobolRepConfig() {
        super(REP_NAME);
    }
    
    /**
     * Builds from an existing JSONObject, so no REP_NAME is passed.
     */
    public CobolRepConfig(JSONObject jo) {
        super(jo);
    }

    @Override
    public String getClassName() {
        return CLASSNAME;
    }
    
    public String getEncoding( ) {
        // No fallback value is supplied, unlike CharRepConfigBase.getEncoding.
        return optString(ENCODING);
    }

    public CobolRepConfig setEncoding( String encoding ) {
        put(ENCODING, encoding);
        return this;
    }

    public String getByteOrder( ) {
        // Kept as a free-form string; nothing here checks its value.
        return optString(BYTE_ORDER);
    }

    public CobolRepConfig setByteOrder( String byteOrder ) {
        put(BYTE_ORDER, byteOrder);
        return this;
    }

    public int getLargeOccursErrorThreshold( ) {
        // Read through optInt without a fallback argument.
        return optInt(LARGE_OCCURS_ERROR_THRESHOLD);
    }

    public CobolRepConfig setLargeOccursErrorThreshold( int largeOccursErrorThreshold ) {
        put(LARGE_OCCURS_ERROR_THRESHOLD, largeOccursErrorThreshold);
        return this;
    }

    public boolean getPadDecimalsOnReadWithLeadingZeroes( ) {
        // The boolean flags in this class are all read with optBoolean and no fallback argument.
        return optBoolean(PAD_DECIMALS_ON_READ_WITH_LEADING_ZEROES);
    }

    public CobolRepConfig setPadDecimalsOnReadWithLeadingZeroes( boolean padDecimalsOnReadWithLeadingZeroes ) {
        put(PAD_DECIMALS_ON_READ_WITH_LEADING_ZEROES, padDecimalsOnReadWithLeadingZeroes);
        return this;
    }

    public boolean getAllowSpacesForPackedDecimals( ) {
        return optBoolean(ALLOW_SPACES_FOR_PACKED_DECIMALS);
    }

    public CobolRepConfig setAllowSpacesForPackedDecimals( boolean allowSpacesForPackedDecimals ) {
        put(ALLOW_SPACES_FOR_PACKED_DECIMALS, allowSpacesForPackedDecimals);
        return this;
    }

    /**
     * The allow-any-char option is kept separately for display, zoned and packed decimals, so each
     * decimal form is set on its own.
     */
    public boolean getAllowAnyCharForDisplayDecimals( ) {
        return optBoolean(ALLOW_ANY_CHAR_FOR_DISPLAY_DECIMALS);
    }

    public CobolRepConfig setAllowAnyCharForDisplayDecimals( boolean allowAnyCharForDisplayDecimals ) {
        put(ALLOW_ANY_CHAR_FOR_DISPLAY_DECIMALS, allowAnyCharForDisplayDecimals);
        return this;
    }

    public boolean getAllowAnyCharForZonedDecimals( ) {
        return optBoolean(ALLOW_ANY_CHAR_FOR_ZONED_DECIMALS);
    }

    public CobolRepConfig setAllowAnyCharForZonedDecimals( boolean allowAnyCharForZonedDecimals ) {
        put(ALLOW_ANY_CHAR_FOR_ZONED_DECIMALS, allowAnyCharForZonedDecimals);
        return this;
    }

    public boolean getAllowAnyCharForPackedDecimals( ) {
        return optBoolean(ALLOW_ANY_CHAR_FOR_PACKED_DECIMALS);
    }

    public CobolRepConfig setAllowAnyCharForPackedDecimals( boolean allowAnyCharForPackedDecimals ) {
        put(ALLOW_ANY_CHAR_FOR_PACKED_DECIMALS, allowAnyCharForPackedDecimals);
        return this;
    }
    
    public boolean getInputVariableBlockedFormat( ) {
        return optBoolean(INPUT_VARIABLE_BLOCKED_FORMAT);
    }

    public CobolRepConfig setInputVariableBlockedFormat( boolean inputVariableBlockedFormat ) {
        put(INPUT_VARIABLE_BLOCKED_FORMAT, inputVariableBlockedFormat);
        return this;
    }


    
    /**
     * Starts an empty config named REP_NAME; chain the setters, then call build.
     */
    public static CobolRepConfig newBuilder() {
        return new CobolRepConfig();
    }
    
    /**
     * Returns this instance unchanged, so later setter calls still affect it.
     */
    public CobolRepConfig build() {
        return this;
    }

}
