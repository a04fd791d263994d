package org.talend.transform.io.json.output;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.avro.Schema;

/**
 * What the JSON SAX writer knows of an element still open: whether it is an array or an object,
 * whether the bracket or brace is written yet, whether it got a value or is null, and its XML
 * attributes.
 */
public class JsonSaxWriterState {

  private boolean _isArray;
  private boolean _isObject;
  private boolean _isArrayStarted;
  private boolean _isObjectStarted;
  private boolean _isNull;
  private boolean _isValued;
  private Schema _schema;
  private Map<String, String> _xmlAttributes;

  public boolean isArray() {
    return _isArray;
  }

  public JsonSaxWriterState setIsArray(boolean isArray) {
    _isArray = isArray;
    return this;
  }

  public boolean isObject() {
    return _isObject;
  }

  public JsonSaxWriterState setIsObject(boolean isObject) {
    _isObject = isObject;
    return this;
  }

  public boolean isArrayStarted() {
    return _isArrayStarted;
  }

  public JsonSaxWriterState setIsArrayStarted(boolean isArrayStarted) {
    _isArrayStarted = isArrayStarted;
    return this;
  }

  public boolean isObjectStarted() {
    return _isObjectStarted;
  }

  public JsonSaxWriterState setIsObjectStarted(boolean isObjectStarted) {
    _isObjectStarted = isObjectStarted;
    return this;
  }

  public boolean isNull() {
    return _isNull;
  }

  public JsonSaxWriterState setIsNull(boolean isNull) {
    _isNull = isNull;
    return this;
  }

  public boolean isValued() {
    return _isValued;
  }

  public JsonSaxWriterState setIsValued(boolean isValued) {
    _isValued = isValued;
    return this;
  }

  public Schema getSchema() {
    return _schema;
  }

  public JsonSaxWriterState setSchema(Schema schema) {
    _schema = schema;
    return this;
  }

  public Map<String, String> getXmlAttributes() {
    return _xmlAttributes;
  }

  /**
   * Keeps a copy: the writer refills the map it passes at every element.
   */
  public JsonSaxWriterState setXmlAttributes(Map<String, String> xmlAttributes) {
    _xmlAttributes = xmlAttributes == null ? null : new LinkedHashMap<>(xmlAttributes);
    return this;
  }
}
