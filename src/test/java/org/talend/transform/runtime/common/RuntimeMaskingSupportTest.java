/*
 * Checks the static masking helpers. generate picks a generator from a numeric code given as a
 * string, and the other helpers mask addresses and e-mails, drop leading characters, or replace
 * every character.
 */
package org.talend.transform.runtime.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RuntimeMaskingSupportTest {

    @Test
    public void everyEntryPointGivesItsShape() {
        // Codes 0 to 5 each produce a fixed shape: 0 gives FR followed by 25 digits, 1 gives
        // sixteen digits starting with 4, and 5 gives the 3-2-4 digit pattern. A null input still
        // gets a value.
        assertTrue(RuntimeMaskingSupport.generate("x", "0").matches("FR\\d{25}"));
        assertTrue(RuntimeMaskingSupport.generate(null, "1").matches("4\\d{15}"));
        assertTrue(RuntimeMaskingSupport.generate("x", "2").matches("0[1-9]\\d{8}"));
        assertTrue(RuntimeMaskingSupport.generate("x", "3").matches("[2-9]\\d\\d-[2-9]\\d\\d-\\d{4}"));
        assertTrue(RuntimeMaskingSupport.generate("x", "4").matches("[12]\\d{14}"));
        assertTrue(RuntimeMaskingSupport.generate("x", "5").matches("\\d{3}-\\d\\d-\\d{4}"));
        assertTrue(RuntimeMaskingSupport.maskAddress("12 rue Pasteur").matches("\\d\\d XXX XXXXXXX"));
        assertEquals("XXXX@mail.com", RuntimeMaskingSupport.maskEmail("john@mail.com"));
        // The count is trimmed before parsing, so " 03" removes three characters. A count past the
        // string's length gives an empty string.
        assertEquals("lo", RuntimeMaskingSupport.removeFirstChars("hello", " 03"));
        assertEquals("", RuntimeMaskingSupport.removeFirstChars("hi", "5"));
        assertEquals("*****", RuntimeMaskingSupport.replaceAll("hello", "*"));
        assertEquals("Generate account number", RuntimeMaskingSupport.GenerateFunction.GEN_ACCTNUM.toString());
    }

    @Test
    public void mistakesBehaveAsTheCodeSays() {
        // Code 6 returns the input unchanged, and code 9 with a null input gives an empty string.
        // A count of 0 removes nothing.
        assertEquals("v", RuntimeMaskingSupport.generate("v", "6"));
        assertEquals("", RuntimeMaskingSupport.generate(null, "9"));
        assertEquals("hello", RuntimeMaskingSupport.removeFirstChars("hello", "0"));
        assertEquals("", RuntimeMaskingSupport.maskEmail(null));
        try {
            // A code that is not a number fails in parsing, and a negative code indexes outside
            // the generator table, so each call throws.
            RuntimeMaskingSupport.generate("v", "one");
            throw new AssertionError();
        } catch (NumberFormatException e) {
            // expected
        }
        try {
            RuntimeMaskingSupport.generate("v", "-1");
            throw new AssertionError();
        } catch (ArrayIndexOutOfBoundsException e) {
            // expected
        }
    }
}
