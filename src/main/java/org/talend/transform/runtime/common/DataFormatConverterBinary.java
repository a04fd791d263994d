package org.talend.transform.runtime.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/**
 * Converts the integer and decimal data types ({@link CommonTypes} 10 to 16 and 22) between native
 * binary numbers and canonical text. The tree fixes no code for the formats; this is the table:
 * <table>
 * <caption>Native formats</caption>
 * <tr><td>0</td><td>binary number, most significant byte first (big-endian)</td></tr>
 * <tr><td>1</td><td>binary number, least significant byte first (little-endian)</td></tr>
 * </table>
 * A binary number is two's complement when signed, else unsigned; the unsigned types are always
 * unsigned. Byte, short, int and long types and their unsigned kinds take 1, 2, 4 and 8 bytes; a
 * decimal is its unscaled value, the scale giving its implied decimal places, in as few bytes as it
 * needs. A size given overrides these. Native bytes are read whatever their number.
 */
public class DataFormatConverterBinary implements BinaryConverter {

    private static final int BIG_ENDIAN = 0;

    private static final int LITTLE_ENDIAN = 1;

    private char[] _outputBuffer;

    @Override
    public int convert(boolean input, byte[] v, int off, int len, int size, int dataType, int dataFormat,
            String elemName, Object options, boolean signed, boolean reserved1, boolean reserved2, int scale)
            throws ConversionException {
        // Only output starts from text, so input failures report a null value. ISO-8859-1 maps
        // each byte to one char, and trim drops padding spaces.
        String text = input ? null : new String(v, off, len, StandardCharsets.ISO_8859_1).trim();
        if (dataFormat != BIG_ENDIAN && dataFormat != LITTLE_ENDIAN) {
            throw new ConversionException(Messages.getMessage("DataFormatConverter_UnknownFormat", dataFormat), elemName, text);
        }
        int typeSize = typeSize(dataType);
        if (typeSize < 0) {
            throw new ConversionException(Messages.getMessage("DataFormatConverter_UnknownType", dataType), elemName, text);
        }
        // Types with codes from UBYTE to UINT are always unsigned, whatever signed says.
        boolean unsigned = !signed || dataType >= CommonTypes.UBYTE && dataType <= CommonTypes.UINT;
        // The scale applies only to DECIMAL; integer types never have decimal places.
        int decimals = dataType == CommonTypes.DECIMAL ? scale : 0;
        try {
            if (input) {
                byte[] bytes = new byte[len];
                for (int i = 0; i < len; i++) {
                    // The bytes are copied into big-endian order, which BigInteger expects. In
                    // little-endian, 01 02 reads as 0x0201 = 513.
                    bytes[i] = v[dataFormat == BIG_ENDIAN ? off + i : off + len - 1 - i];
                }
                // With signed input, FF reads as -1; unsigned, it reads as 255. An empty signed
                // value throws NumberFormatException and is reported; an empty unsigned one reads
                // as 0.
                BigInteger n = unsigned ? new BigInteger(1, bytes) : new BigInteger(bytes);
                // Unscaled 12345 at scale 2 gives "123.45"; toPlainString never writes an
                // exponent.
                _outputBuffer = new BigDecimal(n, decimals).toPlainString().toCharArray();
                return _outputBuffer.length;
            }
            // UNNECESSARY rejects extra decimals. At scale 2, "1.2" becomes unscaled 120, while
            // "1.234" throws ArithmeticException and is reported.
            BigInteger n = new BigDecimal(text).setScale(decimals, RoundingMode.UNNECESSARY).unscaledValue();
            // A signed value needs room for its sign bit: 128 (bitLength 8) takes 2 bytes, -128
            // (bitLength 7) takes 1. Unsigned 0 still takes 1 byte.
            int needed = unsigned ? Math.max(1, (n.bitLength() + 7) / 8) : n.bitLength() / 8 + 1;
            // A given size wins, then the fixed size of the type; only DECIMAL, with size 0, uses
            // the minimal count.
            int nbytes = size > 0 ? size : typeSize > 0 ? typeSize : needed;
            // Too few bytes, or "-1" for an unsigned type, is reported through the catch below.
            if (needed > nbytes || unsigned && n.signum() < 0) {
                throw new ArithmeticException();
            }
            _outputBuffer = new char[nbytes];
            for (int k = 0; k < nbytes; k++) {
                // Each char holds one byte from 0 to 255. shiftRight sign-extends, so the padding
                // bytes of a negative value are FF: -1 in 4 bytes is FF FF FF FF.
                _outputBuffer[dataFormat == BIG_ENDIAN ? nbytes - 1 - k : k] = (char) (n.shiftRight(8 * k).intValue() & 0xff);
            }
            return nbytes;
        } catch (NumberFormatException | ArithmeticException e) {
            throw new ConversionException(Messages.getMessage("DataFormatConverterBinary_Failed",
                    CommonTypes.typeToXsdType(dataType)), elemName, text);
        }
    }

    /**
     * @return the number of bytes of the data type, 0 for a decimal, -1 for a type that is not converted
     */
    private static int typeSize(int dataType) {
        switch (dataType) {
        case CommonTypes.BYTE:
        case CommonTypes.UBYTE:
            return 1;
        case CommonTypes.SHORT:
        case CommonTypes.USHORT:
            return 2;
        case CommonTypes.INT:
        case CommonTypes.UINT:
            return 4;
        case CommonTypes.LONG:
            return 8;
        case CommonTypes.DECIMAL:
            return 0;
        default:
            return -1;
        }
    }

    @Override
    public char[] getOutputBuffer() {
        return _outputBuffer;
    }
}
