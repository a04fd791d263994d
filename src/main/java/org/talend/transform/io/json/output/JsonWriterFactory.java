package org.talend.transform.io.json.output;

import java.io.Writer;

/**
 * Creates the JSON writers of the SAX writer.
 */
public final class JsonWriterFactory {

  private JsonWriterFactory() {
  }

  public static JsonWriter create(Writer writer, JsonWriterConfig config) {
    return new JsonWriter(writer, config);
  }
}
