package org.talend.transform.dataquality.datamasking.functions;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Generates a French social security number: sex, year, month, department, commune, order, then the key (97 minus the number modulo 97).
 */
public class GenerateSsnFrench extends Function<String> {

    @Override
    protected String doGenerateMaskedField(String t) {
        String nir = (1 + rnd.nextInt(2)) + digits(2) + String.format("%02d%02d%03d%03d", 1 + rnd.nextInt(12), 1 + rnd.nextInt(95),
                1 + rnd.nextInt(990), 1 + rnd.nextInt(999));
        return nir + String.format("%02d", 97 - Long.parseLong(nir) % 97);
    }
}
