package org.talend.transform.io.json.output;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.utils.NullOutputStream;
import org.talend.transform.io.utils.ResultUtils;

/**
 * Creates the JSON writer of an output element (element configs with a {@code JsonRepConfig}). It
 * writes to a stream result: its writer, else its output stream in the configured encoding, else
 * the file its system id names; on any other result the output is dropped. The writer closes its
 * target when the document ends.
 */
public class JsonSaxWriterFactory implements SaxWriterFactory {

  @Override
  public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
    return new JsonWriterConfig((JsonRepConfig) elemIOConfig.getRepConfig());
  }

  @Override
  public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
      Result result) {
    JsonWriterConfig writerConfig = (JsonWriterConfig) config;
    try {
      return new JsonSaxWriter(schema, getWriter(result, writerConfig.getEncoding()), writerConfig);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static Writer getWriter(Result result, String encoding) throws IOException {
    OutputStream os = null;
    if (result instanceof StreamResult) {
      StreamResult streamResult = (StreamResult) result;
      if (streamResult.getWriter() != null) {
        return streamResult.getWriter();
      }
      os = ResultUtils.getOutputStream(streamResult);
    }
    return new OutputStreamWriter(os == null ? new NullOutputStream() : os, encoding);
  }
}
