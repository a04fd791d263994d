package org.talend.transform.io.json.output;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.JsonRepConfig;

/**
 * The options of the JSON writer, taken from the JSON rep config of an output element.
 */
public class JsonWriterConfig implements RepConfiguration {

  private final String _encoding;
  private final boolean _prettyPrint;
  private final int _indentCount;
  private final boolean _disableArrayWrapping;
  private final boolean _forceArrayWrapping;
  private final boolean _newlineDelimitedJson;
  private final int _bufferCapacity;
  private final boolean _omitNullValues;
  private final boolean _omitEmptyValues;
  private final boolean _omitEmptyArrays;
  private final boolean _omitEmptyObjects;

  public JsonWriterConfig(JsonRepConfig repConfig) {
    _encoding = repConfig.getEncoding();
    _prettyPrint = repConfig.getWriterPrettyPrint();
    _indentCount = repConfig.getWriterIndentCount();
    _disableArrayWrapping = repConfig.getWriterDisableArrayWrapping();
    _forceArrayWrapping = repConfig.getWriterForceArrayWrapping();
    _newlineDelimitedJson = repConfig.getWriterNewlineDelimitedJson();
    _bufferCapacity = repConfig.getWriterBufferCapacity();
    _omitNullValues = repConfig.isWriterOmitNullValues();
    _omitEmptyValues = repConfig.isWriterOmitEmptyValues();
    _omitEmptyArrays = repConfig.isWriterOmitEmptyArrays();
    _omitEmptyObjects = repConfig.isWriterOmitEmptyObjects();
  }

  /**
   * @return the encoding of the bytes written to an output stream
   */
  public String getEncoding() {
    return _encoding;
  }

  public boolean isPrettyPrint() {
    return _prettyPrint;
  }

  /**
   * @return the number of spaces per level when pretty printing
   */
  public int getIndentCount() {
    return _indentCount;
  }

  public boolean isDisableArrayWrapping() {
    return _disableArrayWrapping;
  }

  public boolean isForceArrayWrapping() {
    return _forceArrayWrapping;
  }

  public boolean isNewlineDelimitedJson() {
    return _newlineDelimitedJson;
  }

  /**
   * @return the size in characters of the buffer before the target writer
   */
  public int getBufferCapacity() {
    return _bufferCapacity;
  }

  public boolean isOmitNullValues() {
    return _omitNullValues;
  }

  public boolean isOmitEmptyValues() {
    return _omitEmptyValues;
  }

  public boolean isOmitEmptyArrays() {
    return _omitEmptyArrays;
  }

  public boolean isOmitEmptyObjects() {
    return _omitEmptyObjects;
  }
}
