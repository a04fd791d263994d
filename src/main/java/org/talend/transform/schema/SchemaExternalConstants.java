package org.talend.transform.schema;

public final class SchemaExternalConstants
{
  /**
   * Enumeration of the schema representations.
   */
  public enum Representation
  {
    /**
     * Names of the supported schema representations; renaming a constant changes its name() and
     * any text matched against it.
     */
    XML
    , JSON
    , AVRO
    , X12
    , EDIFACT
    , HL7V2
    , COBOL
    , FLAT
    , CSV
    , SAP_IDOC
    , JAVA
    , MAP
    , NCPDP
    , DATABASE
  }

  ////////////////////////////////////////////////////
  // General attributes - used for more than 1 type //
  ////////////////////////////////////////////////////

  /**
   * Used by an element or attribute to store an original name.
   */
  public static final String ORIGINAL_NAME = "talend.original.name";
  /**
   * Used by an element or attribute to store an external name.
   */
  public static final String EXTERNAL_NAME = "talend.external.name";
  /**
   * Used by an element, attribute or simple type to specify a minimum length.
   */
  public static final String MIN_LENGTH = "talend.min.len";
  /**
   * Used by an element, attribute or simple type to specify a maximum length.
   */
  public static final String MAX_LENGTH = "talend.max.len";
  /**
   * Used by an element, attribute or simple type to specify enumeration labels.
   */
  public static final String ENUM_LABELS = "talend.enum.labels";
  /**
   * Used by an element, attribute or simple type to specify enumeration notes purpose.
   */
  public static final String ENUM_NOTE_PURPOSES = "talend.enum.note.purposes";
  /**
   * Used by an element, attribute or simple type to specify enumeration notes comments.
   */
  public static final String ENUM_NOTE_COMMENTS = "talend.enum.note.comments";
  /**
   * Used by an element, attribute or simple type to specify enumeration notes semantic.
   */
  public static final String ENUM_NOTE_SEMANTICS = "talend.enum.note.semantics";
  /**
   * Used by an element, attribute or simple type to specify enumeration notes user attributes.
   */
  public static final String ENUM_NOTE_USERS = "talend.enum.note.users";
  /**
   * Used by an element, attribute or simple type to specify enumeration notes examples.
   */
  public static final String ENUM_NOTE_EXAMPLES = "talend.enum.note.examples";
  /**
   * Used by an element, attribute or simple type to specify enumeration symbols.
   */
  public static final String ENUM_SYMBOLS = "talend.enum.symbols";
  /**
   * Used to store field sequence number attribute
   */
  public static final String FIELD_SEQNO = "talend.field.seqno";
  /**
   * Maximum repetitions for a field/record.
   */
  public static final String MAX_OCCURS = "talend.max.occurs";
  /**
   * Minimum repetitions for a field/record.
   */
  public static final String MIN_OCCURS = "talend.min.occurs";
   /**
   * Used to specify if a field is invisible.
   */
  public static final String FIELD_INVISIBLE = "talend.field.invisible";

  /**
   * Used to specify if a field is nullable.
   */
  public static final String FIELD_NULLABLE = "talend.field.nullable";

  /**
   * Used to specify if a field is omitted.
   */
  public static final String FIELD_OMITTED = "talend.field.omitted";

  /**
   * Used for Fields to indicate if the field represents a row/record. Only one field in the model should contain this
   * annotation.
   */
  public static final String ROW_ELEMENT = "talend.row.element";

  /**
   * Describes an original description that was discovered in the incoming model.
   */
  public static final String ORIGINAL_DESCRIPTION = "talend.original.description";

  /**
   * Documentation purpose
   */
  public static final String NOTE_PURPOSE = "talend.note.purpose";

  /**
   * User comment
   */
  public static final String NOTE_COMMENT = "talend.note.comment";

  /**
   * Semantic tag
   */
  public static final String NOTE_SEMANTIC = "talend.note.semantic";

  /**
   * Synchronization with SAP or ETL tool
   */
  public static final String NOTE_USER = "talend.note.user";

  /**
   * Example of contents
   */
  public static final String NOTE_EXAMPLE = "talend.note.example";

  /**
   * Used for all attributes and elements, indicates the path to the location in the xsd where the entity is defined.
   */
  public static final String STORE_PATH = "talend.store.path";

  /**
   * Used within overrides, indicates the path to the location in the overrides.xsd where the entity is defined.
   */
  public static final String OVERRIDES_PATH = "talend.overrides.path";

  /////////////
  // DATA_TYPE
  /////////////

  public static final String DATA_TYPE = "talend.data.type";
  //Integer (no decimal point)
  public static final String DATA_TYPE_BYTE = "byte";
  /**
   * The integer data type values are matched as exact text, so they must stay stable.
   */
  public static final String DATA_TYPE_SHORT = "short";
  public static final String DATA_TYPE_INT = "int";
  public static final String DATA_TYPE_LONG = "long";
  public static final String DATA_TYPE_UBYTE = "ubyte";
  public static final String DATA_TYPE_USHORT = "ushort";
  public static final String DATA_TYPE_UINT = "uint";

  /**
   * The non-integer data type values are also compared as exact strings.
   */
  public static final String DATA_TYPE_BOOLEAN = "boolean";
  public static final String DATA_TYPE_FLOAT = "float";
  public static final String DATA_TYPE_DOUBLE = "double";
  public static final String DATA_TYPE_CHARACTER = "character";
  public static final String DATA_TYPE_DURATION = "duration";
  public static final String DATA_TYPE_DECIMAL = "decimal";

  /////////////
  // DATA_FORMAT
  /////////////
  public static final String DATA_FORMAT = "talend.data.format";

  //For the "date" data type:
  public static final String DATA_FORMAT_DATE_CALENDAR = "calendar";
  /**
   * The date format values are the pattern names themselves and are matched exactly.
   */
  public static final String DATA_FORMAT_DATE_TIMESTAMP = "timestamp";
  public static final String DATA_FORMAT_DATE_CCYYMMDD = "CCYYMMDD";
  public static final String DATA_FORMAT_DATE_YYMMDD = "YYMMDD";
  public static final String DATA_FORMAT_DATE_DDMMYY = "DDMMYY";
  public static final String DATA_FORMAT_DATE_MMDDYY = "MMDDYY";
  public static final String DATA_FORMAT_DATE_DDMMCCYY = "DDMMCCYY";
  public static final String DATA_FORMAT_DATE_CCYY_MM = "CCYY_MM";
  public static final String DATA_FORMAT_DATE_CCYY = "CCYY";
  public static final String DATA_FORMAT_DATE_CC = "CC";
  public static final String DATA_FORMAT_DATE_CCYYS = "CCYYS";
  public static final String DATA_FORMAT_DATE_CCYYQ = "CCYYQ";
  public static final String DATA_FORMAT_DATE_CCYYMM = "CCYYMM";
  public static final String DATA_FORMAT_DATE_CCYYMMM = "CCYYMMM";
  public static final String DATA_FORMAT_DATE_CCYYMMB = "CCYYMMB";
  public static final String DATA_FORMAT_DATE_CCYYMMA = "CCYYMMA";
  public static final String DATA_FORMAT_DATE_CCYYMMW = "CCYYMMW";
  public static final String DATA_FORMAT_DATE_CCYYWW = "CCYYWW";
  public static final String DATA_FORMAT_DATE_YY = "YY";
  public static final String DATA_FORMAT_DATE_YYS = "YYS";
  public static final String DATA_FORMAT_DATE_YYMM = "YYMM";
  public static final String DATA_FORMAT_DATE_YYMMA = "YYMMA";
  public static final String DATA_FORMAT_DATE_YYMMMDD = "YYMMMDD";
  public static final String DATA_FORMAT_DATE_YYWW = "YYWW";
  public static final String DATA_FORMAT_DATE_YYWWD = "YYWWD";
  public static final String DATA_FORMAT_DATE_YYDDD = "YYDDD";
  public static final String DATA_FORMAT_DATE_YDDD = "YDDD";
  public static final String DATA_FORMAT_DATE_MM = "MM";
  public static final String DATA_FORMAT_DATE_MMM = "MMM";
  public static final String DATA_FORMAT_DATE_MMYY = "MMYY";
  public static final String DATA_FORMAT_DATE_MMMCCYY = "MMMCCYY";
  public static final String DATA_FORMAT_DATE_MMDDCCYY = "MMDDCCYY";
  public static final String DATA_FORMAT_DATE_MMDD = "MMDD";
  public static final String DATA_FORMAT_DATE_WW = "WW";
  public static final String DATA_FORMAT_DATE_DD = "DD";
  public static final String DATA_FORMAT_DATE_DDD = "DDD";

  /**
   * These time format values are matched as exact text like the date formats.
   */
  public static final String DATA_FORMAT_TIME_HHMM = "HHMM";
  public static final String DATA_FORMAT_TIME_HHMMSSDD = "HHMMSSDD";
  public static final String DATA_FORMAT_TIME_HHMMSS = "HHMMSS";
  public static final String DATA_FORMAT_TIME_MMMMSS = "MMMMSS";

  //For the "datetime" data type:
  public static final String DATA_FORMAT_DATETIME_CCYYMMDDHHMM = "CCYYMMDDHHMM";
  /**
   * The datetime format values follow the same exact-match rule as the date formats.
   */
  public static final String DATA_FORMAT_DATETIME_CCYYMMDDTHHMM = "CCYYMMDDTHHMM";
  public static final String DATA_FORMAT_DATETIME_CCYYMMDDHHMMSS = "CCYYMMDDHHMMSS";
  public static final String DATA_FORMAT_DATETIME_CCYYMMDDHHMMZHHMM = "CCYYMMDDHHMMZHHMM";
  public static final String DATA_FORMAT_DATETIME_YYMMDDHHMM = "YYMMDDHHMM";
  public static final String DATA_FORMAT_DATETIME_YYMMDDHHMMSS = "YYMMDDHHMMSS";
  public static final String DATA_FORMAT_DATETIME_DDMMYYHHMM = "DDMMYYHHMM";
  public static final String DATA_FORMAT_DATETIME_DDMMCCYYHHMM = "DDMMCCYYHHMM";
  public static final String DATA_FORMAT_DATETIME_MMDDHHMM = "MMDDHHMM";
  public static final String DATA_FORMAT_DATETIME_DDHHMM = "DDHHMM";

  //For the "duration" data type:
  public static final String DATA_FORMAT_DURATION_ISO8601 = "ISO8601";
  /**
   * The duration unit values are stored as text, so changing one breaks stored schemas.
   */
  public static final String DATA_FORMAT_DURATION_YEAR = "YEAR";
  public static final String DATA_FORMAT_DURATION_6MONTH = "6MONTH";
  public static final String DATA_FORMAT_DURATION_4MONTH = "4MONTH";
  public static final String DATA_FORMAT_DURATION_3MONTH = "3MONTH";
  public static final String DATA_FORMAT_DURATION_MONTH = "MONTH";
  public static final String DATA_FORMAT_DURATION_HALF_MONTH_ = "HALF_MONTH_";
  public static final String DATA_FORMAT_DURATION_10DAY = "10DAY";
  public static final String DATA_FORMAT_DURATION_WEEK = "WEEK";
  public static final String DATA_FORMAT_DURATION_DAY = "DAY";
  public static final String DATA_FORMAT_DURATION_HOUR = "HOUR";
  public static final String DATA_FORMAT_DURATION_MINUTE = "MINUTE";
  public static final String DATA_FORMAT_DURATION_SECOND = "SECOND";

  //For the "int" data type:
  public static final String DATA_FORMAT_SAP_INT = "sap_int";

  //For the "decimal" data type:
  public static final String DATA_FORMAT_SAP_DEC = "sap_dec";

  /**
   * Precision and scale annotations go with the "decimal" data type.
   */
  public static final String DECIMAL_PRECISION = "talend.decimal.precision";
  public static final String DECIMAL_SCALE = "talend.decimal.scale";
  
  ///////////////
  // DEFAULT_REP
  ///////////////
  public static final String DEFAULT_REP = "talend.default.rep";

  ///////////////
  // Misc
  ///////////////
  public final static String TYPE_WRAPPER_NAME_PREFIX = "__TypeWrapper_";
  /**
   * The field name used inside type wrappers whose names start with TYPE_WRAPPER_NAME_PREFIX.
   */
  public final static String TYPE_WRAPPER_FIELD_NAME = "type";

  /**
   * The leading double underscore keeps wrapper names apart from ordinary names.
   */
  public final static String XML_ATTRIBUTES_WRAPPER_NAME_PREFIX = "__XmlAttributesWrapper_";
  public final static String XML_ATTRIBUTES = "talend.xml.attributes";

  
  /**
   * All constants in this class are public and static, so users can refer
   * to directly, for example, {@link SchemaExternalConstants#MAX_LENGTH}
   */
  private SchemaExternalConstants()
  {
  }
}
