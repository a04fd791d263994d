package org.talend.transform.dataquality.datamasking.functions;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Generates a 16-digit card number starting with 4, its last digit the Luhn check digit.
 */
public class GenerateCreditCard extends Function<String> {

    @Override
    protected String doGenerateMaskedField(String t) {
        String payload = "4" + digits(14);
        int sum = 0;
        for (int i = 0; i < payload.length(); i++) {
            int d = payload.charAt(payload.length() - 1 - i) - '0';
            if (i % 2 == 0) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return payload + (10 - sum % 10) % 10;
    }
}
