package org.talend.transform.cobol;

/**
 * Receives the problems a {@link CobolConverter} meets: a warning when a value is changed to fit,
 * an error when it can't be converted.
 */
public interface ConversionErrorListener {

    /**
     * The value was still converted, but in a changed form.
     */
    void warning(String msg);

    /**
     * After an error, encoders still return bytes, and decoders return null.
     */
    void error(String msg);
}
