/*
 * Shared string, character and integer constants referenced across transform layers: marker
 * values, resource folder names and the path separator, date extract and add codes, function
 * names, property keys and XQuery switches. The class holds no state or behaviour, and every
 * member is a compile-time constant except TRUE and FALSE, which are computed when the class is
 * initialised.
 */
package org.talend.transform.runtime.common;

/**
 * Generic constants used across transform layers
 */
public class CommonConstants {
    /**
     * Derived from Boolean.TRUE.toString(), so it holds the text true, which Boolean.parseBoolean
     * turns back into true.
     */
    public static final String TRUE = Boolean.TRUE.toString();
    
    public static final String FALSE = Boolean.FALSE.toString();
    
    /**
     * NULL_VALUE begins with the same text as ELEM_ATTR_PREFIX while MISSING_VALUE does not, so a
     * prefix test against ELEM_ATTR_PREFIX matches only the first of the two markers.
     */
    public static final String NULL_VALUE = "_osdt987Null";
    public static final String MISSING_VALUE = "_789odtMissing";
    public static final String ELEM_ATTR_PREFIX = "_osdt";
    public static final String QUALIFIED_FIELD_POSITION_ATTR = "__talendQualFieldPos";

    /**
     * Kept as a char, so concatenation such as MAPS_FOLDER + RESOURCE_SEPARATOR + "x" yields
     * Maps/x.
     */
    public static final char RESOURCE_SEPARATOR = '/';
    
    public static final String MAPS_FOLDER = "Maps";
    public static final String STRUCTURES_FOLDER = "Structures";
    
    /**
     * Extract codes run from 1 to 13 and the add codes below run from 1 to 8, so the ranges
     * overlap: the value 4 is both EXTRACT_MONTH and ADD_DAYS, and a code only has meaning
     * alongside the kind of operation it is passed to.
     */
    public static final int EXTRACT_DATE = 1;
    public static final int EXTRACT_TIME = 2;
    public static final int EXTRACT_YEAR = 3;
    public static final int EXTRACT_MONTH = 4;
    public static final int EXTRACT_DAY_OF_MONTH = 5;
    public static final int EXTRACT_HOUR = 6;
    public static final int EXTRACT_MINUTE = 7;
    public static final int EXTRACT_SECOND = 8;
    public static final int EXTRACT_MILLISECOND = 9;
    public static final int EXTRACT_TIMEZONE = 10;
    public static final int EXTRACT_DAY_OF_YEAR = 11;
    public static final int EXTRACT_DAY_OF_WEEK = 12;
    public static final int EXTRACT_WEEK_OF_YEAR = 13;
    
    public static final int ADD_YEARS = 1;
    public static final int ADD_MONTHS = 2;
    public static final int ADD_WEEKS = 3;
    public static final int ADD_DAYS = 4;
    public static final int ADD_HOURS = 5;
    public static final int ADD_MINUTES = 6;
    public static final int ADD_SECONDS = 7;
    public static final int ADD_MILLISECONDS = 8;

    /**
     * Function and property names are compared as exact text, so changing their case or spelling
     * changes which name matches.
     */
    public static final String ITERSEQ = "SimpleLoop";
    
    public static final String ITERSORTKEYASCENDING = "AscendingSort";
    
    public static final String ITERSORTKEYDESCENDING = "DescendingSort";
    
    public static final String GETPROP = "GetMapProperty";
    
    public static final String EXECUTEMAP = "ExecuteMap";
    
    public static final String GETVARIABLE = "GetVariable";
    
    public static final String DATABASECOLUMN = "DatabaseColumn";
    
    public static final String GETVALUEFROMEXTERNALMAP = "GetValueFromExternalMap";
    
    public static final String PUTVALUETOEXTERNALMAP = "PutValueToExternalMap";
    
    public static final String DB_LOOKUP_CACHE = "lookupCache";
    
    public static final String DB_LOOKUP_OUTPUT_COLUMN = "Output Column";
    
    public static final String IGNORE_SKIP_LINES_PROPERTY = "IgnoreSkipLines";
    
    public static final String MULTIPART_PROPERTY = "org.talend.transform.io.multipart";

    public static final String TRANSFORM_EXTERNAL_MAP = "org.talend.transform.externalmap";

    /***********************
     * XQuery constant
     ***********************/
    public static final String XQUERY_TIMING_TRACE_PROPERTY = "TDM_XQUERY_TIMING_TRACE";
    public static final String XQUERY_EAGER_EVALUATION_PROPERTY = "TDM_XQUERY_EAGER_EVALUATION";
}
