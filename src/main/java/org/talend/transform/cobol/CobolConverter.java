package org.talend.transform.cobol;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

/**
 * Encodes values as COBOL data and decodes COBOL data as canonical text (decimals as "-12.50",
 * without exponent), with the charset, the byte order and the leniency of a
 * {@link CobolConverterConfiguration}. A size is a length in bytes.
 * <ul>
 * <li>DISPLAY: unsigned digits in the charset, the decimal point implied by the scale; with BLANK
 * WHEN ZERO, zero is all spaces;</li>
 * <li>zoned: the same digits, signed by a separate leading or trailing '+' or '-', or overpunched on
 * the first or last digit: +0 to +9 are the characters "{ABCDEFGHI", -0 to -9 "}JKLMNOPQR", in
 * every charset (the EBCDIC ones encode them with the zones C and D, the digits having the zone
 * F);</li>
 * <li>packed (COMP-3): two digits a byte, 2 * size - 1 digits, the last half-byte the sign: C
 * positive, D negative, F unsigned (B also reads negative, A and E positive);</li>
 * <li>binary (COMP): two's complement in the byte order;</li>
 * <li>COMP-1 and COMP-2: IEEE 754 single and double precision in the byte order (the tree fixes no
 * floating point format: IEEE is the plainest);</li>
 * <li>PIC X: text in the charset, padded with spaces, read without its trailing spaces;</li>
 * <li>raw bytes: one char 0-255 a byte, as the text of Avro bytes, padded with zero bytes.</li>
 * </ul>
 * A value that can't be converted is an error for the listener: an encoder then gives the bytes it
 * could make (the last digits of a number too long), a decoder null. A value changed to fit
 * (rounded, truncated text) is a warning.
 */
public class CobolConverter {

    private static final String POSITIVE_OVERPUNCH = "{ABCDEFGHI";

    private static final String NEGATIVE_OVERPUNCH = "}JKLMNOPQR";

    private final CobolConverterConfiguration _config;

    private final ConversionErrorListener _listener;

    /**
     * One helper of each kind per converter. All of them read the same configuration, so a setter
     * called on it applies from the next call on.
     */
    private final DisplayDecimal _displayDec = new DisplayDecimal();

    private final ZonedDecimal _zonedDec = new ZonedDecimal();

    private final PackedDecimal _packedDec = new PackedDecimal();

    private final BinaryInteger _binaryInt = new BinaryInteger();

    private final PicX _string = new PicX();

    private final RawBytes _bytes = new RawBytes();

    private final FloatingPoint _float = new FloatingPoint();

    public CobolConverter(CobolConverterConfiguration config, ConversionErrorListener listener) {
        _config = config;
        _listener = listener;
    }

    public DisplayDecimal getDisplayDec() {
        return _displayDec;
    }

    public ZonedDecimal getZonedDec() {
        return _zonedDec;
    }

    public PackedDecimal getPackedDec() {
        return _packedDec;
    }

    public BinaryInteger getBinaryInt() {
        return _binaryInt;
    }

    public PicX getString() {
        return _string;
    }

    public RawBytes getBytes() {
        return _bytes;
    }

    public FloatingPoint getFloat() {
        return _float;
    }

    /**
     * Unsigned DISPLAY decimals (PIC 9).
     */
    public class DisplayDecimal {

        public byte[] asDisplay(BigDecimal dec, int size, int scale, boolean blankWhenZero) {
            if (blankWhenZero && dec.signum() == 0) {
                // signum ignores the scale, so 0.00 is blank too. spaces encodes size spaces in
                // the charset.
                return spaces(size);
            }
            // Unsigned, so a negative value is reported as an error, and its digits are still
            // written without the sign.
            return encode(digits(dec, size, scale, false));
        }

        /**
         * @param pad true to keep the leading zeroes
         */
        public String fromDisplay(byte[] data, int scale, boolean blankWhenZero, boolean pad) {
            String text = decode(data);
            // Spaces become zeroes only with BLANK WHEN ZERO. The raw text, not the digits, goes
            // into any error message.
            String digits = blankWhenZero ? text.replace(' ', '0') : text;
            return toText(checkDigits(digits, text, _config.isAllowAnyCharForDisplayDecimals()), false, scale, pad);
        }
    }

    /**
     * Zoned decimals (PIC S9 DISPLAY), with an overpunched or a separate sign.
     */
    public class ZonedDecimal {

        public byte[] asZoned(BigDecimal dec, int size, int scale, boolean signed, boolean separateSign,
                boolean signLeading) {
            // A separate sign takes one byte of the size: a size of 5 holds 4 digits. When neither
            // flag is set, a negative value is reported as an error.
            StringBuilder text = new StringBuilder(digits(dec, separateSign ? size - 1 : size, scale,
                    signed || separateSign));
            boolean negative = dec.signum() < 0;
            if (separateSign) {
                text.insert(signLeading ? 0 : text.length(), negative ? '-' : '+');
            } else if (signed) {
                int i = signLeading ? 0 : text.length() - 1;
                // The character at i comes from digits, so the index is 0-9. A trailing 5 of a
                // negative value becomes N.
                text.setCharAt(i, (negative ? NEGATIVE_OVERPUNCH : POSITIVE_OVERPUNCH).charAt(text.charAt(i) - '0'));
            }
            return encode(text.toString());
        }

        /**
         * Reads an overpunched digit where the sign is, and a plain digit as positive.
         */
        public String fromZoned(byte[] data, int scale, boolean separateSign, boolean signLeading, boolean pad) {
            String text = decode(data);
            StringBuilder digits = new StringBuilder(text);
            int i = signLeading ? 0 : text.length() - 1;
            // data must hold at least one byte, since charAt fails on an empty text.
            char sign = text.charAt(i);
            boolean negative;
            if (separateSign) {
                negative = sign == '-';
                // A separate sign that is neither + nor - stays among the digits. checkDigits then
                // rejects it, or reads it as 0 when allowed, and the value reads as positive.
                if (negative || sign == '+') {
                    digits.deleteCharAt(i);
                }
            } else {
                negative = NEGATIVE_OVERPUNCH.indexOf(sign) >= 0;
                // At most one indexOf is non-negative, so max gives the digit. It gives -1 for a
                // plain digit, which is left as it is.
                int digit = Math.max(POSITIVE_OVERPUNCH.indexOf(sign), NEGATIVE_OVERPUNCH.indexOf(sign));
                if (digit >= 0) {
                    digits.setCharAt(i, (char) ('0' + digit));
                }
            }
            return toText(checkDigits(digits.toString(), text, _config.isAllowAnyCharForZonedDecimals()), negative,
                    scale, pad);
        }
    }

    /**
     * Packed decimals (COMP-3).
     */
    public class PackedDecimal {

        public byte[] asPacked(BigDecimal dec, int size, int scale, boolean signed) {
            // The 2 * size - 1 digits plus the sign give two hex characters a byte. For example,
            // 12.5 at scale 2 in 3 bytes is 01250c, which gives the bytes 0x01 0x25 0x0C.
            String nibbles = digits(dec, 2 * size - 1, scale, signed) + (!signed ? 'f' : dec.signum() < 0 ? 'd' : 'c');
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                data[i] = (byte) Integer.parseInt(nibbles.substring(2 * i, 2 * i + 2), 16);
            }
            return data;
        }

        public String fromPacked(byte[] data, int scale, boolean pad) {
            StringBuilder nibbles = new StringBuilder();
            for (byte b : data) {
                nibbles.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            String hex = nibbles.toString();
            String digits = hex.substring(0, hex.length() - 1);
            char sign = hex.charAt(hex.length() - 1);
            // Tested before the sign, because bytes of spaces carry no sign half-byte.
            if (_config.isAllowSpacesForPackedDecimals() && decode(data).replace(" ", "").isEmpty()) {
                // Each digit character becomes 0, so pad still keeps all 2 * size - 1 digits.
                return toText(digits.replaceAll(".", "0"), false, scale, pad);
            }
            // forDigit gives lowercase letters, so a sign half-byte of 0-9 is no sign. The letters
            // a-f go on to the checks.
            if (sign <= '9' && !_config.isAllowAnyCharForPackedDecimals()) {
                _listener.error(Messages.getMessage("CobolConverter.InvalidDecimal", hex));
                return null;
            }
            // Only b and d read as negative. The letters a, c, e and f read as positive.
            return toText(checkDigits(digits, hex, _config.isAllowAnyCharForPackedDecimals()), sign == 'b' || sign == 'd',
                    scale, pad);
        }
    }

    /**
     * Binary integers (COMP).
     */
    public class BinaryInteger {

        /**
         * @return the value in size bytes, as signed or unsigned: an error when it fits neither
         */
        public byte[] asBinary(long value, int size) {
            int bits = 8 * size;
            // A value fits if it is in either the signed or the unsigned range. For size 2 that is
            // -32768 to 65535. With 8 bytes or more, every long fits.
            if (bits < 64 && (value < -(1L << (bits - 1)) || value >= 1L << bits)) {
                _listener.error(Messages.getMessage("CobolConverter.BinaryOutOfRange", String.valueOf(value), size));
            }
            boolean bigEndian = _config.getByteOrder() == ByteOrder.BIG_ENDIAN;
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                // Java masks a long shift count to 6 bits, so a shift of 64 would repeat the
                // value. Capping the shift at 63 fills the bytes past the eighth with the sign, 0
                // or -1.
                data[i] = (byte) (value >> Math.min(8 * (bigEndian ? size - 1 - i : i), 63));
            }
            return data;
        }

        public String fromBinary(byte[] data, boolean signed) {
            boolean bigEndian = _config.getByteOrder() == ByteOrder.BIG_ENDIAN;
            byte[] bytes = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                // Reversed into the big-endian order that BigInteger expects.
                bytes[i] = data[bigEndian ? i : data.length - 1 - i];
            }
            // Unsigned reads the high bit as magnitude: 0xFF gives 255, while signed gives -1.
            return (signed ? new BigInteger(bytes) : new BigInteger(1, bytes)).toString();
        }
    }

    /**
     * Alphanumeric text (PIC X).
     */
    public class PicX {

        public byte[] asPicX(String value, int size) {
            byte[] text = encode(value);
            if (text.length > size) {
                // The size limit counts encoded bytes, not characters.
                _listener.warning(Messages.getMessage("CobolConverter.Truncated", value, size));
            }
            // Starts as all spaces, so a short value is padded on the right.
            byte[] data = spaces(size);
            System.arraycopy(text, 0, data, 0, Math.min(text.length, size));
            return data;
        }

        public String fromPicX(byte[] data) {
            // Only trailing spaces are dropped. Leading spaces stay.
            return StringUtils.stripEnd(decode(data), " ");
        }
    }

    /**
     * Raw bytes.
     */
    public class RawBytes {

        public byte[] asBytes(int size, char[] chars, int start, int len) {
            if (len > size) {
                _listener.warning(Messages.getMessage("CobolConverter.Truncated", new String(chars, start, len), size));
            }
            byte[] data = new byte[size];
            for (int i = 0; i < Math.min(len, size); i++) {
                // A char keeps only its low 8 bits. Bytes past len stay zero.
                data[i] = (byte) chars[start + i];
            }
            return data;
        }

        public String fromBytes(byte[] data) {
            // ISO-8859-1 maps each byte to the char of the same value, whatever charset is
            // configured. This is the inverse of asBytes.
            return new String(data, StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Floating point numbers (COMP-1, COMP-2).
     */
    public class FloatingPoint {

        public byte[] asComp1(float value) {
            return ByteBuffer.allocate(4).order(_config.getByteOrder()).putFloat(value).array();
        }

        public byte[] asComp2(double value) {
            return ByteBuffer.allocate(8).order(_config.getByteOrder()).putDouble(value).array();
        }

        public String fromComp1(byte[] data) {
            // Reads the first 4 bytes in the configured order, and fails on fewer.
            return Float.toString(ByteBuffer.wrap(data).order(_config.getByteOrder()).getFloat());
        }

        public String fromComp2(byte[] data) {
            // Reads the first 8 bytes, and fails on fewer.
            return Double.toString(ByteBuffer.wrap(data).order(_config.getByteOrder()).getDouble());
        }
    }

    /**
     * @return the digits of the value at the scale, with leading zeroes to the count
     */
    private String digits(BigDecimal dec, int count, int scale, boolean signed) {
        // HALF_UP rounds 1.255 to 1.26 and -1.255 to -1.26.
        BigDecimal scaled = dec.setScale(scale, RoundingMode.HALF_UP);
        // compareTo ignores trailing zeroes, so 1.5 set to 1.50 gives no warning. Only a real
        // change of value warns.
        if (scaled.compareTo(dec) != 0) {
            _listener.warning(Messages.getMessage("CobolConverter.Rounded", dec.toPlainString(), scale));
        }
        if (!signed && scaled.signum() < 0) {
            _listener.error(Messages.getMessage("CobolConverter.NegativeUnsigned", dec.toPlainString()));
        }
        // The sign is dropped here. Each caller encodes it in its own way.
        String digits = scaled.unscaledValue().abs().toString();
        if (digits.length() > count) {
            _listener.error(Messages.getMessage("CobolConverter.TooManyDigits", dec.toPlainString(), count));
            // Keeps the last digits, so 12345 in 3 digits gives 345.
            return StringUtils.right(digits, count);
        }
        return StringUtils.leftPad(digits, count, '0');
    }

    /**
     * @return the text with each character that is not a digit made 0 if allowed, else null after
     *         an error
     */
    private String checkDigits(String text, String data, boolean allowAnyChar) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] < '0' || chars[i] > '9') {
                if (!allowAnyChar) {
                    _listener.error(Messages.getMessage("CobolConverter.InvalidDecimal", data));
                    return null;
                }
                chars[i] = '0';
            }
        }
        return new String(chars);
    }

    /**
     * @param pad true to keep the leading zeroes of the digits
     */
    private static String toText(String digits, boolean negative, int scale, boolean pad) {
        if (digits == null) {
            return null;
        }
        // The digits are the unscaled value: 01250 at scale 2 is 12.50.
        BigDecimal dec = new BigDecimal(new BigInteger(digits), scale);
        if (!pad) {
            return (negative ? dec.negate() : dec).toPlainString();
        }
        // With pad, every digit is kept: 01250 at scale 2 gives 012.50. This needs a scale no
        // larger than the digit count.
        int point = digits.length() - scale;
        // A negative zero is written without its sign.
        return (negative && dec.signum() != 0 ? "-" : "")
                + (scale > 0 ? digits.substring(0, point) + "." + digits.substring(point) : digits);
    }

    private byte[] spaces(int size) {
        char[] spaces = new char[size];
        Arrays.fill(spaces, ' ');
        return encode(new String(spaces));
    }

    private byte[] encode(String text) {
        return text.getBytes(_config.getCharset());
    }

    private String decode(byte[] data) {
        return new String(data, _config.getCharset());
    }
}
