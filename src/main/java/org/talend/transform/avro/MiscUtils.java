package org.talend.transform.avro;

/**
 * Small string helpers.
 */
public final class MiscUtils {

    private MiscUtils() {
    }

    /**
     * @return true when the string is null, empty or only whitespace
     */
    public static boolean isBlank(String s) {
        // trim() removes only chars up to U+0020, so other Unicode spaces count as text.
        return s == null || s.trim().isEmpty();
    }
}
