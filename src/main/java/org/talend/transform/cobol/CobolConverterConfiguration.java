package org.talend.transform.cobol;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Settings of a {@link CobolConverter}: the charset of text and digits (the platform's by default),
 * the byte order of binary and floating point numbers (big-endian by default) and the leniency of
 * the decoders. Every setter returns this so calls can be chained.
 */
public class CobolConverterConfiguration {

    /**
     * The default depends on the JVM, so data read without setCharset may decode differently
     * elsewhere.
     */
    private Charset _charset = Charset.defaultCharset();

    private ByteOrder _byteOrder = ByteOrder.BIG_ENDIAN;

    /**
     * The leniency flags are all false by default, so by default the decoders report invalid data
     * as errors.
     */
    private boolean _allowSpacesForPackedDecimals;

    private boolean _allowAnyCharForDisplayDecimals;

    private boolean _allowAnyCharForZonedDecimals;

    private boolean _allowAnyCharForPackedDecimals;

    public Charset getCharset() {
        return _charset;
    }

    public CobolConverterConfiguration setCharset(final Charset charset) {
        _charset = charset;
        return this;
    }

    public ByteOrder getByteOrder() {
        return _byteOrder;
    }

    public CobolConverterConfiguration setByteOrder(final ByteOrder byteOrder) {
        _byteOrder = byteOrder;
        return this;
    }

    /**
     * @param byteOrderStr "LITTLE_ENDIAN" (any case) for little-endian, anything else, null
     *            included, for big-endian
     */
    public CobolConverterConfiguration setByteOrder(final String byteOrderStr) {
        // LITTLE_ENDIAN.toString() is "LITTLE_ENDIAN". equalsIgnoreCase is false for null, which
        // gives big-endian.
        return setByteOrder(ByteOrder.LITTLE_ENDIAN.toString().equalsIgnoreCase(byteOrderStr) ? ByteOrder.LITTLE_ENDIAN
                : ByteOrder.BIG_ENDIAN);
    }

    /**
     * @return true when a packed decimal of spaces reads as zero
     */
    public boolean isAllowSpacesForPackedDecimals() {
        return _allowSpacesForPackedDecimals;
    }

    public CobolConverterConfiguration setAllowSpacesForPackedDecimals(final boolean allowSpacesForPackedDecimals) {
        _allowSpacesForPackedDecimals = allowSpacesForPackedDecimals;
        return this;
    }

    /**
     * @return true when a character that is not a digit reads as 0 in a DISPLAY decimal
     */
    public boolean isAllowAnyCharForDisplayDecimals() {
        return _allowAnyCharForDisplayDecimals;
    }

    public CobolConverterConfiguration setAllowAnyCharForDisplayDecimals(final boolean allowAnyCharForDisplayDecimals) {
        _allowAnyCharForDisplayDecimals = allowAnyCharForDisplayDecimals;
        return this;
    }

    /**
     * @return true when a character that is not a digit or a sign reads as 0 in a zoned decimal
     */
    public boolean isAllowAnyCharForZonedDecimals() {
        return _allowAnyCharForZonedDecimals;
    }

    public CobolConverterConfiguration setAllowAnyCharForZonedDecimals(final boolean allowAnyCharForZonedDecimals) {
        _allowAnyCharForZonedDecimals = allowAnyCharForZonedDecimals;
        return this;
    }

    /**
     * @return true when a half-byte that is not a digit reads as 0, and a digit in the sign
     *         half-byte as positive, in a packed decimal
     */
    public boolean isAllowAnyCharForPackedDecimals() {
        return _allowAnyCharForPackedDecimals;
    }

    public CobolConverterConfiguration setAllowAnyCharForPackedDecimals(final boolean allowAnyCharForPackedDecimals) {
        _allowAnyCharForPackedDecimals = allowAnyCharForPackedDecimals;
        return this;
    }
}
