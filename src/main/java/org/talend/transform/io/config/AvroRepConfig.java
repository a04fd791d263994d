/*
 * Holds Avro representation settings (a namespace, a serialized-without-schema flag and a count of
 * bytes to skip) as named properties through RepConfigBase, with chaining setters and a builder
 * whose build returns the same object.
 */
package org.talend.transform.io.config;

import org.json.JSONObject;

public class AvroRepConfig extends RepConfigBase {

    public static final String REP_NAME = "Avro";
    public static final String CLASSNAME = "org.talend.transform.io.config.AvroRepConfig";
    
    /**
     * Property names under which the values are stored in the JSON.
     */
    private static final String NUMBER_OF_BYTES_TO_SKIP = "numberOfBytesToSkip";
    private static final String SERIALIZED_WITHOUT_SCHEMA = "serializedWithoutSchema";
    private static final String AVRO_NAMESPACE = "avroNamespace";

    public AvroRepConfig() {
        super(REP_NAME);
    }
    
    /**
     * Wraps settings already held in a JSONObject instead of starting from REP_NAME.
     */
    public AvroRepConfig(JSONObject jo) {
        super(jo);
    }
    
    @Override
    public String getClassName() {
        return CLASSNAME;
    }
        
    public String getAvroNamespace( ) {
        return optString(AVRO_NAMESPACE);
    }

    public AvroRepConfig setAvroNamespace( String avroNamespace ) {
        put(AVRO_NAMESPACE, avroNamespace);
        return this;
    }

    public boolean getSerializedWithoutSchema( ) {
        return optBoolean(SERIALIZED_WITHOUT_SCHEMA);
    }

    public AvroRepConfig setSerializedWithoutSchema( boolean serializedWithoutSchema ) {
        put(SERIALIZED_WITHOUT_SCHEMA, serializedWithoutSchema);
        return this;
    }

    public int getNumberOfBytesToSkip( ) {
        // Read with optInt and no fallback argument.
        return optInt(NUMBER_OF_BYTES_TO_SKIP);
    }

    public AvroRepConfig setNumberOfBytesToSkip( int numberOfBytesToSkip ) {
        put(NUMBER_OF_BYTES_TO_SKIP, numberOfBytesToSkip);
        return this;
    }
    
    public static AvroRepConfig newBuilder() {
        return new AvroRepConfig();
    }
    
    /**
     * Returns this instance, not a copy, so setter calls made after build still change it.
     */
    public AvroRepConfig build() {
        return this;
    }
    
    

}
