package org.talend.transform.dataquality.datamasking.functions;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Generates a US phone number NXX-NXX-XXXX, N being a digit from 2 to 9.
 */
public class GeneratePhoneNumberUs extends Function<String> {

    @Override
    protected String doGenerateMaskedField(String t) {
        return (2 + rnd.nextInt(8)) + digits(2) + "-" + (2 + rnd.nextInt(8)) + digits(2) + "-" + digits(4);
    }
}
