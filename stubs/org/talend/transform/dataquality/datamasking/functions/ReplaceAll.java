package org.talend.transform.dataquality.datamasking.functions;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Replaces every character by the parameter.
 */
public class ReplaceAll extends Function<String> {

    @Override
    protected String doGenerateMaskedField(String t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            sb.append(parameter);
        }
        return sb.toString();
    }
}
