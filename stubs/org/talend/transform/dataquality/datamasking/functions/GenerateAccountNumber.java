package org.talend.transform.dataquality.datamasking.functions;

import java.math.BigInteger;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Generates a French IBAN: FR, two check digits (ISO 13616), 23 digits.
 */
public class GenerateAccountNumber extends Function<String> {

    @Override
    protected String doGenerateMaskedField(String t) {
        String bban = digits(23);
        // The check digits make the number, with the country letters as 15 27, be 1 modulo 97
        int check = 98 - new BigInteger(bban + "152700").mod(BigInteger.valueOf(97)).intValue();
        return String.format("FR%02d%s", check, bban);
    }
}
