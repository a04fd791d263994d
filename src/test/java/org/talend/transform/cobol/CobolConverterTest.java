package org.talend.transform.cobol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CobolConverterTest {

    private final List<String> _problems = new ArrayList<>();

    private CobolConverter converter(String charset, ByteOrder byteOrder, boolean lenient) {
        return new CobolConverter(new CobolConverterConfiguration().setCharset(Charset.forName(charset))
                .setByteOrder(byteOrder).setAllowAnyCharForDisplayDecimals(lenient).setAllowAnyCharForZonedDecimals(lenient)
                .setAllowAnyCharForPackedDecimals(lenient).setAllowSpacesForPackedDecimals(lenient),
                new ConversionErrorListener() {
                    @Override
                    public void warning(String msg) {
                        _problems.add("W " + msg);
                    }

                    @Override
                    public void error(String msg) {
                        _problems.add("E " + msg);
                    }
                });
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] bytes = new BigInteger("1" + hex, 16).toByteArray();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    @Test
    public void encodingsAndTheirDecoding() {
        CobolConverter ascii = converter("US-ASCII", ByteOrder.LITTLE_ENDIAN, false);
        CobolConverter ebcdic = converter("Cp037", ByteOrder.BIG_ENDIAN, false);
        BigDecimal minus = new BigDecimal("-12.5");
        // zoned: leading overpunch, separate signs
        assertEquals("7D313235", hex(ascii.getZonedDec().asZoned(minus, 4, 1, true, false, true)));
        assertEquals("-12.5", ascii.getZonedDec().fromZoned(bytes("7D313235"), 1, false, true, false));
        assertEquals("F1F2F54E", hex(ebcdic.getZonedDec().asZoned(minus.negate(), 4, 1, false, true, false)));
        assertEquals("-012.5", ebcdic.getZonedDec().fromZoned(bytes("60F0F1F2F5"), 1, true, true, true));
        // packed: unsigned, negative sign B
        assertEquals("123F", hex(ebcdic.getPackedDec().asPacked(new BigDecimal(123), 2, 0, false)));
        assertEquals("-1.23", ebcdic.getPackedDec().fromPacked(bytes("123B"), 2, false));
        // display: blank when zero
        assertEquals("404040", hex(ebcdic.getDisplayDec().asDisplay(BigDecimal.ZERO, 3, 0, true)));
        assertEquals("0.0", ebcdic.getDisplayDec().fromDisplay(bytes("404040"), 1, true, false));
        // binary in the byte order, signed or not
        assertEquals("FEFFFFFF", hex(ascii.getBinaryInt().asBinary(-2, 4)));
        assertEquals("-2", ascii.getBinaryInt().fromBinary(bytes("FEFF"), true));
        assertEquals("65534", ascii.getBinaryInt().fromBinary(bytes("FEFF"), false));
        assertEquals("FFFFFFFFFFFFFFFFFFFE", hex(ebcdic.getBinaryInt().asBinary(-2, 10)));
        // COMP-1, COMP-2, PIC X, raw bytes
        assertEquals("3FC00000", hex(ebcdic.getFloat().asComp1(1.5f)));
        assertEquals("-0.25", ascii.getFloat().fromComp2(ascii.getFloat().asComp2(-0.25)));
        assertEquals("C14040", hex(ebcdic.getString().asPicX("A", 3)));
        assertEquals(" A", ebcdic.getString().fromPicX(bytes("40C14040")));
        assertEquals("30FF00", hex(ascii.getBytes().asBytes(3, "0\u00ff".toCharArray(), 0, 2)));
        assertEquals("0\u00ff\u0000", ascii.getBytes().fromBytes(bytes("30FF00")));
        assertEquals("[]", _problems.toString());
    }

    @Test
    public void problemsAndLeniency() {
        CobolConverter strict = converter("Cp037", ByteOrder.BIG_ENDIAN, false);
        assertEquals("F2F3F4", hex(strict.getDisplayDec().asDisplay(new BigDecimal(1234), 3, 0, false)));
        strict.getZonedDec().asZoned(new BigDecimal(-1), 2, 0, false, false, false);
        assertEquals("00124C", hex(strict.getPackedDec().asPacked(new BigDecimal("1.235"), 3, 2, true)));
        strict.getBinaryInt().asBinary(65536, 2);
        assertEquals("C1C2", hex(strict.getString().asPicX("ABC", 2)));
        assertNull(strict.getPackedDec().fromPacked(bytes("4040"), 0, false));
        assertNull(strict.getPackedDec().fromPacked(bytes("1231"), 0, false));
        assertNull(strict.getDisplayDec().fromDisplay(bytes("F1C1"), 0, false, false));
        assertEquals("[E Value 1234 has more than 3 digits, E Value -1 is negative but the field is unsigned,"
                + " W Value 1.235 rounded to 2 decimal places, E Value 65536 does not fit in 2 bytes,"
                + " W Value ABC truncated to 2 bytes, E Invalid decimal data: 4040, E Invalid decimal data: 1231,"
                + " E Invalid decimal data: 1A]", _problems.toString());
        _problems.clear();
        CobolConverter lenient = converter("Cp037", ByteOrder.BIG_ENDIAN, true);
        assertEquals("0.00", lenient.getPackedDec().fromPacked(bytes("4040"), 2, false));
        assertEquals("123", lenient.getPackedDec().fromPacked(bytes("1231"), 0, false));
        assertEquals("10", lenient.getDisplayDec().fromDisplay(bytes("F1C1"), 0, false, false));
        assertEquals("-10", lenient.getZonedDec().fromZoned(bytes("F1D0"), 0, false, false, false));
        assertEquals("[]", _problems.toString());
    }
}
