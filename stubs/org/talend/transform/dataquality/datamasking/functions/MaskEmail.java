package org.talend.transform.dataquality.datamasking.functions;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Masks an e-mail address: each character before the last @ becomes X; the domain is kept.
 */
public class MaskEmail extends Function<String> {

    @Override
    protected String doGenerateMaskedField(String t) {
        int at = t.lastIndexOf('@');
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < (at < 0 ? t.length() : at); i++) {
            sb.append('X');
        }
        return sb.append(at < 0 ? "" : t.substring(at)).toString();
    }
}
