/*
 * Holds the Json representation's reader and writer options as named keys in a JSON-backed
 * configuration, with typed getters and chained setters. Each setter stores its value with put
 * under one of the key constants and returns this same instance, so calls can be chained after
 * newBuilder and closed with build. Boolean getters read through optBoolean, while the two int
 * getters hand their defaults to optInt as the fallback value.
 */
package org.talend.transform.io.config;

import org.json.JSONObject;

/**
 * The type argument is this class itself, matching self, which hands back this instance typed as
 * JsonRepConfig.
 */
public class JsonRepConfig extends CharRepConfigBase<JsonRepConfig> {

    public static final String REP_NAME = "Json";

    /**
     * Literal copy of this class's fully qualified name, returned by getClassName; it is not
     * derived from the class object, so moving or renaming the class means changing this string
     * too.
     */
    public final static String CLASSNAME = "org.talend.transform.io.config.JsonRepConfig";

    /**
     * Key names under which each option is stored; renaming one means configurations saved with
     * the old key are no longer read by the matching getter.
     */
    private static final String READER_REQUIRES_LOCATION_TRACKING = "readerRequiresLocationTracking";
    private static final String WRITER_BUFFER_CAPACITY = "writerBufferCapacity";
    private static final String WRITER_INDENT_COUNT = "writerIndentCount";
    private static final String WRITER_PRETTY_PRINT = "writerPrettyPrint";
    private static final String WRITER_DISABLE_ARRAY_WRAPPING = "writerDisableArrayWrapping";
    private static final String WRITER_FORCE_ARRAY_WRAPPING = "writerForceArrayWrapping";
    private static final String WRITER_NEWLINE_DELIMITED_JSON = "writerNewlineDelimitedJson";
    private static final String WRITER_BACKWARD_COMPATIBLE = "writerBackwardCompatible";
    private static final String MATCHING = "matching";
    private static final String PREPROCESSING = "preprocessing";
    private static final String WRITER_OMIT_NULL_VALUES = "writerOmitNullValues";
    private static final String WRITER_OMIT_EMPTY_VALUES = "writerOmitEmptyValues";
    private static final String WRITER_OMIT_EMPTY_ARRAYS = "writerOmitEmptyArrays";
    private static final String WRITER_OMIT_EMPTY_OBJECTS = "writerOmitEmptyObjects";

    
    /**
     * Fallback returned by getWriterIndentCount when no indent count is stored.
     */
    private static final int DEFAULT_WRITER_INDENT_COUNT = 4;

    /**
     * Fallback returned by getWriterBufferCapacity: 64 × 1024 = 65536.
     */
    private static final int DEFAULT_WRITER_BUFFER_CAPACITY = 65536; //64k

    /**
     * Starts an empty configuration tagged with REP_NAME.
     */
    public JsonRepConfig() {
        super(REP_NAME);
    }

    /**
     * Wraps an already parsed configuration; unlike the no-arg constructor it passes no REP_NAME,
     * leaving the base to work from jo alone.
     */
    public JsonRepConfig(JSONObject jo) {
        super(jo);
    }

    @Override
    public String getClassName() {
        return CLASSNAME;
    }

    //********************bool values*******************

    public boolean getPreprocessing() {
        return optBoolean(PREPROCESSING);
    }

    public JsonRepConfig setPreprocessing(boolean preprocessing) {
        put(PREPROCESSING, preprocessing);
        return this;
    }

    public boolean getMatching() {
        return optBoolean(MATCHING);
    }

    public JsonRepConfig setMatching(boolean matching) {
        put(MATCHING, matching);
        return this;
    }

    public boolean getWriterBackwardCompatible() {
        return optBoolean(WRITER_BACKWARD_COMPATIBLE);
    }

    public JsonRepConfig setWriterBackwardCompatible(boolean writerBackwardCompatible) {
        put(WRITER_BACKWARD_COMPATIBLE, writerBackwardCompatible);
        return this;
    }

    public boolean getWriterDisableArrayWrapping() {
        return optBoolean(WRITER_DISABLE_ARRAY_WRAPPING);
    }

    public JsonRepConfig setWriterDisableArrayWrapping(boolean writerDisableArrayWrapping) {
        put(WRITER_DISABLE_ARRAY_WRAPPING, writerDisableArrayWrapping);
        return this;
    }

    public boolean getWriterForceArrayWrapping() {
        return optBoolean(WRITER_FORCE_ARRAY_WRAPPING);
    }

    /**
     * Stored under its own key, separate from the disable flag; nothing in this class stops both
     * flags from being set true at once.
     */
    public JsonRepConfig setWriterForceArrayWrapping(boolean writerForceArrayWrapping) {
        put(WRITER_FORCE_ARRAY_WRAPPING, writerForceArrayWrapping);
        return this;
    }

    public boolean getWriterNewlineDelimitedJson() {
        return optBoolean(WRITER_NEWLINE_DELIMITED_JSON);
    }

    public JsonRepConfig setWriterNewlineDelimitedJson(boolean newlineDelimitedJson) {
        put(WRITER_NEWLINE_DELIMITED_JSON, newlineDelimitedJson);
        return this;
    }

    public boolean getWriterPrettyPrint() {
        return optBoolean(WRITER_PRETTY_PRINT);
    }

    public JsonRepConfig setWriterPrettyPrint(boolean writerPrettyPrint) {
        put(WRITER_PRETTY_PRINT, writerPrettyPrint);
        return this;
    }

    //***********************int values*****************
    public int getWriterIndentCount() {
        // Gives 4 unless a value was stored; a stored value comes back as given, with no range
        // check in this class.
        return optInt(WRITER_INDENT_COUNT, DEFAULT_WRITER_INDENT_COUNT);
    }

    public JsonRepConfig setWriterIndentCount(int writerIndentCount) {
        put(WRITER_INDENT_COUNT, writerIndentCount);
        return this;
    }

    public int getWriterBufferCapacity() {
        // Gives 65536 unless a value was stored, again with no range check here.
        return optInt(WRITER_BUFFER_CAPACITY, DEFAULT_WRITER_BUFFER_CAPACITY);
    }

    public JsonRepConfig setWriterBufferCapacity(int writerBufferCapacity) {
        put(WRITER_BUFFER_CAPACITY, writerBufferCapacity);
        return this;
    }

    public boolean isWriterOmitNullValues() {
        return optBoolean(WRITER_OMIT_NULL_VALUES);
    }

    public JsonRepConfig setWriterOmitNullValues(boolean writerOmitNullValues) {
        put(WRITER_OMIT_NULL_VALUES, writerOmitNullValues);
        return this;
    }

    public boolean isWriterOmitEmptyValues() {
        return optBoolean(WRITER_OMIT_EMPTY_VALUES);
    }

    public JsonRepConfig setWriterOmitEmptyValues(boolean writerOmitEmptyValues) {
        put(WRITER_OMIT_EMPTY_VALUES, writerOmitEmptyValues);
        return this;
    }

    public boolean isWriterOmitEmptyArrays() {
        return optBoolean(WRITER_OMIT_EMPTY_ARRAYS);
    }

    public JsonRepConfig setWriterOmitEmptyArrays(boolean writerOmitEmptyArrays) {
        put(WRITER_OMIT_EMPTY_ARRAYS, writerOmitEmptyArrays);
        return this;
    }

    public boolean isWriterOmitEmptyObjects() {
        return optBoolean(WRITER_OMIT_EMPTY_OBJECTS);
    }

    public JsonRepConfig setWriterOmitEmptyObjects(boolean writerOmitEmptyObjects) {
        put(WRITER_OMIT_EMPTY_OBJECTS, writerOmitEmptyObjects);
        return this;
    }

    public boolean getReaderRequiresLocationTracking() {
        return optBoolean(READER_REQUIRES_LOCATION_TRACKING);
    }

    public JsonRepConfig setReaderRequiresLocationTracking(boolean readerRequiresLocationTracking) {
        put(READER_REQUIRES_LOCATION_TRACKING, readerRequiresLocationTracking);
        return this;
    }

    /**
     * Returns a new, empty instance; the builder is the configuration object itself.
     */
    public static JsonRepConfig newBuilder() {
        return new JsonRepConfig();
    }

    /**
     * Returns this same instance without copying or validating, so setter calls made afterwards
     * still change the built object.
     */
    public JsonRepConfig build() {
        return this;
    }

    /**
     * Lets code written against the base's type parameter get this object back as JsonRepConfig.
     */
    @Override
    public JsonRepConfig self() {
        return this;
    }

}
