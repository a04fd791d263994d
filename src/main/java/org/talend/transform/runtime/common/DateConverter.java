package org.talend.transform.runtime.common;

/**
 * Converts dates, times and date-times between a native format and canonical text (xs:date, xs:time,
 * xs:dateTime).
 */
public interface DateConverter {

    /**
     * Converts a value; the result is in {@link #getOutputBuffer()}.
     * 
     * @param input
     *            true to convert native text to canonical text, false for the other way
     * @param v
     *            the characters of the value
     * @param off
     *            the offset of the value in v
     * @param len
     *            the length of the value
     * @param minSize
     *            the minimum length of the native text, 0 or less for none
     * @param maxSize
     *            the maximum length of the native text, 0 or less for none
     * @param dataType
     *            the {@link CommonTypes} code of the canonical type
     * @param dataFormat
     *            the code of the native format
     * @param elemName
     *            the map element converted, for the report of a failure
     * @param options
     *            not read; the callers pass null
     * @return the length of the result
     */
    int convert(boolean input, char[] v, int off, int len, int minSize, int maxSize, int dataType, int dataFormat,
            String elemName, Object options) throws ConversionException;

    /**
     * Holds the result of the last convert call, and each call replaces it. Read it, using the
     * returned length, before converting again.
     */
    char[] getOutputBuffer();
}
