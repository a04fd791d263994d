package org.talend.transform.runtime.common;

/**
 * Converts numbers between native binary bytes and canonical text.
 */
public interface BinaryConverter {

    /**
     * Converts a value; the result is in {@link #getOutputBuffer()}: the canonical text, or one char
     * per native byte (0 to 255).
     * 
     * @param input
     *            true to convert native bytes to canonical text, false for the other way
     * @param v
     *            the native bytes, or the bytes of the canonical text
     * @param off
     *            the offset of the value in v
     * @param len
     *            the length of the value
     * @param size
     *            the number of native bytes written, -1 for the size of the data type
     * @param dataType
     *            the {@link CommonTypes} code of the number
     * @param dataFormat
     *            the code of the native format
     * @param elemName
     *            the map element converted, for the report of a failure
     * @param options
     *            not read; the callers pass null
     * @param signed
     *            true for two's complement, false for unsigned binary
     * @param reserved1
     *            not read; the callers pass false
     * @param reserved2
     *            not read; the callers pass false
     * @param scale
     *            the number of implied decimal places of a decimal
     * @return the length of the result, negative when there is none
     */
    int convert(boolean input, byte[] v, int off, int len, int size, int dataType, int dataFormat, String elemName,
            Object options, boolean signed, boolean reserved1, boolean reserved2, int scale) throws ConversionException;

    /**
     * Holds the result of the last convert call. Only the first n chars count, n being what
     * convert returned, and none count when n was negative. Native bytes come one per char, from 0
     * to 255.
     */
    char[] getOutputBuffer();
}
