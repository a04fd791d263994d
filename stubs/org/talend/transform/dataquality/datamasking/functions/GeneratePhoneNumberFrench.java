package org.talend.transform.dataquality.datamasking.functions;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Generates a French phone number: 0, a digit from 1 to 9, 8 digits.
 */
public class GeneratePhoneNumberFrench extends Function<String> {

    @Override
    protected String doGenerateMaskedField(String t) {
        return "0" + (1 + rnd.nextInt(9)) + digits(8);
    }
}
