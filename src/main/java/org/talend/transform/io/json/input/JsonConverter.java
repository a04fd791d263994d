package org.talend.transform.io.json.input;

/**
 * Text of JSON values for messages.
 */
public final class JsonConverter {

    private JsonConverter() {
    }

    /**
     * @return the JSON text of an object or array, "null" for a JSON null, else the value's text
     */
    public static String toString(Object jsValue) {
        // String.valueOf gives "null" both for a Java null and for JSONObject.NULL.
        return String.valueOf(jsValue);
    }
}
