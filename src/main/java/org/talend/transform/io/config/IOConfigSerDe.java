package org.talend.transform.io.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.talend.transform.io.utils.ClassPathUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Utility class to serialize/deserialize IOConfig...
 */
public class IOConfigSerDe {

    /**
     * serialize jso as a JSON string and write it to file.
     * @param jso
     * @param file
     * @throws IOException
     */
    public static void serialize(JSONObject jso, File file) throws IOException {
        // The file is created or truncated before writing; the inner writer closes this stream
        // too, which is harmless because closing twice is allowed.
        try (OutputStream os = new FileOutputStream(file)) {
            serialize(jso, os);
        }
    }

    /**
     * serialize JSONObject to JSON string and write it into output stream
     * @param ioConfig
     * @param os output stream
     * @throws IOException
     */
    public static void serialize(JSONObject ioConfig, OutputStream os) throws IOException {
        // Closing the writer flushes it and also closes the caller's stream, so callers cannot
        // write more to os afterwards.
        try (Writer writer = new OutputStreamWriter(os, "UTF-8")) {
            writer.write(ioConfig.toString());
        }
    }

    /**
     * deserialize file and return the result as a JSONObject
     */
    public static JSONObject deserialize(File file) throws FileNotFoundException, IOException {
        try (FileInputStream is = new FileInputStream(file)) {
            return deserialize(is);
        }
    }

    /**
     * read the contents of the input stream and return the result as a JSONObject
     * @param is
     * @return IOConfig JSONObject
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static JSONObject deserialize(InputStream is) throws FileNotFoundException, IOException {
        // Closing the reader also closes the caller's stream. The cast throws ClassCastException
        // when the top-level JSON value is not an object, for example an array.
        try (InputStreamReader reader = new InputStreamReader(is, "UTF-8")) {
            JSONTokener tokener = new JSONTokener(reader);
            return (JSONObject) tokener.nextValue();
        }
    }

    /**
     * deserialize the resource and return the result as a JSONObject
     */
    public static JSONObject deserialize(ClassLoader resourceCl, String resourceName) throws IOException {
        // The stream opened here is closed by the try block even if parsing fails.
        try (
                InputStream is = ClassPathUtils.getAsInputStream(resourceCl, resourceName);

             ) {
            return deserialize(is);
        }

    }
}
