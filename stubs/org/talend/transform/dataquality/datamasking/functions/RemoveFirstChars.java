package org.talend.transform.dataquality.datamasking.functions;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Removes the first n characters, n being the parameter.
 */
public class RemoveFirstChars extends Function<String> {

    @Override
    protected String doGenerateMaskedField(String t) {
        int n = Integer.parseInt(parameter);
        return t.length() <= n ? "" : t.substring(n);
    }
}
