/*
 * Escapes names so that only letters, digits and the characters -+._#@ appear literally, and every
 * other char is written as the escape prefix followed by four hex digits. The unescape method
 * turns each such sequence back into its char. A backslash is itself escaped, so a literal escape
 * prefix never survives escaping and unescape(escape(s)) returns s.
 */
package org.talend.transform.expression.language;

public class RenriBexNameUtils {

    public static final String SUPPORTED_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+._#@";//$NON-NLS-1$

    public static final String ESCAPE_CHAR = "\\u"; //$NON-NLS-1$

    /**
     * This is true as soon as the prefix appears anywhere in the name; it does not check that four
     * hex digits follow.
     */
    public static boolean isEscaped(String name) {
        if (name.indexOf(ESCAPE_CHAR) >= 0) {
            return true;
        }
        return false;
    }

    private static boolean isSupportedCharacter(char character) {
        if (SUPPORTED_CHARACTERS.indexOf(character) >= 0) {
            return true;
        }
        return false;
    }

    private static String toUnicode(char character) {
        // OR-ing with 0x10000 forces exactly five hex digits, and dropping the first leaves four
        // zero-padded ones. For example, a space (0x20) becomes 0x10020, then "10020", then
        // "0020".
        return new StringBuilder(ESCAPE_CHAR).append(Integer.toHexString(character | 0x10000).substring(1)).toString();
    }

    public static String escape(String name) {
        StringBuilder buf = new StringBuilder();
        int length = name.length();
        for (int index = 0; index < length; index++) {
            char character = name.charAt(index);
            // Chars are tested one at a time, so each half of a surrogate pair gets its own
            // escape.
            if (isSupportedCharacter(character)) {
                buf.append(character);
            } else {
                String unicode = toUnicode(character);
                buf.append(unicode);
            }
        }

        return buf.toString();
    }

    public static String unescape(String name) {
        StringBuilder buf = new StringBuilder();
        int length = name.length();
        int currentIndex = 0;
        int previousIndex = 0;

        while (currentIndex < length) {
            // Text between the previous escape and the next one is copied unchanged.
            currentIndex = name.indexOf(ESCAPE_CHAR, previousIndex);
            if (currentIndex > previousIndex) {
                buf.append(name.substring(previousIndex, currentIndex));
            }

            // When no escape is left, the rest is copied and the loop ends. This branch also ends
            // the loop after an escape that closes the name.
            if (currentIndex < 0) {
                buf.append(name.substring(previousIndex));
                break;
            }

            String hexCode = name.substring(currentIndex + 2, currentIndex + 6);
            int hexVal = Integer.parseInt(hexCode, 16);
            buf.append((char) hexVal);
            previousIndex = currentIndex + 6;
        }

        return buf.toString();
    }
}
