package org.talend.transform.dataquality.datamasking.functions;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Masks an address: each letter becomes X and each digit a random digit; the rest is kept.
 */
public class MaskAddress extends Function<String> {

    @Override
    protected String doGenerateMaskedField(String t) {
        StringBuilder sb = new StringBuilder();
        for (char c : t.toCharArray()) {
            sb.append(Character.isDigit(c) ? digits(1).charAt(0) : Character.isLetter(c) ? 'X' : c);
        }
        return sb.toString();
    }
}
