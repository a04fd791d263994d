package org.talend.transform.dataquality.datamasking.functions;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Generates a US social security number AAA-GG-SSSS: area 001 to 899 but 666, group 01 to 99, serial 0001 to 9999.
 */
public class GenerateSsnUs extends Function<String> {

    @Override
    protected String doGenerateMaskedField(String t) {
        int area = 1 + rnd.nextInt(898);
        return String.format("%03d-%02d-%04d", area >= 666 ? area + 1 : area, 1 + rnd.nextInt(99), 1 + rnd.nextInt(9999));
    }
}
