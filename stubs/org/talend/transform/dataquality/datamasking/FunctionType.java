/*
 * Lists the masking types, each bound to the class of its function on strings; FunctionFactory
 * instantiates that class through the package-private getStringFunction.
 */
package org.talend.transform.dataquality.datamasking;

import org.talend.transform.dataquality.datamasking.functions.Function;
import org.talend.transform.dataquality.datamasking.functions.GenerateAccountNumber;
import org.talend.transform.dataquality.datamasking.functions.GenerateCreditCard;
import org.talend.transform.dataquality.datamasking.functions.GeneratePhoneNumberFrench;
import org.talend.transform.dataquality.datamasking.functions.GeneratePhoneNumberUs;
import org.talend.transform.dataquality.datamasking.functions.GenerateSsnFrench;
import org.talend.transform.dataquality.datamasking.functions.GenerateSsnUs;
import org.talend.transform.dataquality.datamasking.functions.MaskAddress;
import org.talend.transform.dataquality.datamasking.functions.MaskEmail;
import org.talend.transform.dataquality.datamasking.functions.RemoveFirstChars;
import org.talend.transform.dataquality.datamasking.functions.ReplaceAll;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * The masking functions, each with its function on strings.
 */
public enum FunctionType {
    GENERATE_ACCOUNT_NUMBER(GenerateAccountNumber.class),
    GENERATE_CREDIT_CARD(GenerateCreditCard.class),
    GENERATE_PHONE_NUMBER_FRENCH(GeneratePhoneNumberFrench.class),
    GENERATE_PHONE_NUMBER_US(GeneratePhoneNumberUs.class),
    GENERATE_SSN_FRENCH(GenerateSsnFrench.class),
    GENERATE_SSN_US(GenerateSsnUs.class),
    MASK_ADDRESS(MaskAddress.class),
    MASK_EMAIL(MaskEmail.class),
    REMOVE_FIRST_CHARS(RemoveFirstChars.class),
    REPLACE_ALL(ReplaceAll.class);

    private final Class<? extends Function<String>> _stringFunction;

    FunctionType(Class<? extends Function<String>> stringFunction) {
        _stringFunction = stringFunction;
    }

    Class<? extends Function<String>> getStringFunction() {
        return _stringFunction;
    }
}
