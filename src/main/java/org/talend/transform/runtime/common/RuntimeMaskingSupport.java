package org.talend.transform.runtime.common;

import java.util.Date;
import java.util.Random;

import org.talend.transform.dataquality.datamasking.FunctionFactory;
import org.talend.transform.dataquality.datamasking.FunctionType;
import org.talend.transform.dataquality.datamasking.TypeTester;
import org.talend.transform.dataquality.datamasking.functions.Function;

/**
 * Entry point for generating masking functions
 */
public class RuntimeMaskingSupport {

    /**
     * These names match the public masking methods of this class.
     */
    public static final String GENERATE = "generate";
    public static final String MASK_ADDRESS = "maskAddress";
    public static final String MASK_EMAIL = "maskEmail";
    public static final String REMOVE_FIRST = "removeFirstChars";
    public static final String REPLACE_ALL = "replaceAll";

    /**
     * Source value placeholder
     */
    private static final String EMPTY_VALUE = "";
    /**
     * Extra parameters placeholder
     */
    private static final String EMPTY_EXTRAPARAMETERS = "";
    
    /**
     * Generate functions, selectable by ordinal
     */
    public enum GenerateFunction {
        /**
         * generate() selects by ordinal, so reordering or inserting constants changes which
         * function a stored ordinal picks. Add new constants only at the end.
         */
        GEN_ACCTNUM(Messages.RuntimeMaskingSupport_genAcctNo, FunctionType.GENERATE_ACCOUNT_NUMBER),
        GEN_CC(Messages.RuntimeMaskingSupport_genCc, FunctionType.GENERATE_CREDIT_CARD),
        GEN_PHONE_FR(Messages.RuntimeMaskingSupport_genFrPhoneNo, FunctionType.GENERATE_PHONE_NUMBER_FRENCH),
        GENERATE_PHONE_US(Messages.RuntimeMaskingSupport_genUsPhoneNo, FunctionType.GENERATE_PHONE_NUMBER_US),
        GEN_SSN_FR(Messages.RuntimeMaskingSupport_genSsnFr, FunctionType.GENERATE_SSN_FRENCH),
        GENERATE_SSN_US(Messages.RuntimeMaskingSupport_genSsnUs, FunctionType.GENERATE_SSN_US)
        ;
        
        String _displayStr;

        FunctionType _fnType;
        
        GenerateFunction(String displayStr, FunctionType fnType) {
            _displayStr = displayStr; _fnType = fnType;
        }
        
        public FunctionType getFunctionType() {
            return _fnType;
        }
        
        @Override
        public String toString() {
            return _displayStr;
        }
        
    }
    
    
    private static FunctionFactory fFactory = new FunctionFactory();

    private static TypeTester typeTester = new TypeTester();

    /**
     * One Random is shared by all calls, so masked output differs from run to run.
     */
    private static Random random = new Random();

    /**
     * Generate a value by a specific gen fn.
     * When <code>null</code> is passed, empty string is passed as source parameter for the gen-fn
     * 
     * @param value
     * @param genFunctionOrdinal ordinal of a {@link GenerateFunction}
     * @return the generated value
     */
    public static String generate(String value,
                                  String genFunctionOrdinal) {
        if (value == null) {
            value = EMPTY_VALUE;
        }
        GenerateFunction[] functions = GenerateFunction.values();
        // Non-numeric or null text throws NumberFormatException here. An ordinal at or beyond the
        // number of functions returns the value unchanged, or "" for null input.
        int intOrdinal = Integer.valueOf(genFunctionOrdinal);
        if (intOrdinal < functions.length) {
            return (String) mask(value, EMPTY_EXTRAPARAMETERS, functions[intOrdinal]._fnType);
        }
        else {
            return value; //no modification invalid request for gen fn
        }
    }

    /**
     * Mask an address value
     * 
     * @param addressValue
     * @return the masked value
     */
    public static String maskAddress(String addressValue) {
        return (String) mask(addressValue, EMPTY_EXTRAPARAMETERS, FunctionType.MASK_ADDRESS);
    }

    /**
     * Mask an email value
     * 
     * @param emailAddress
     * @return the masked value
     */
    public static String maskEmail(String emailAddress) {
        return (String) mask(emailAddress, EMPTY_EXTRAPARAMETERS, FunctionType.MASK_EMAIL);
    }

    /**
     * Remove the first <code>length</code> characters from the input. Do NOT pass null as an argument.
     * 
     * @param inputStr
     * @param length
     * @return the masked value
     */
    public static String removeFirstChars(String inputStr,
                                          String length) {
        // The length is trimmed, so " 3 " is accepted. Zero or a negative length returns the input
        // unchanged without masking.
        int lengthInt = Integer.valueOf(length.trim());
        if (lengthInt <= 0) {
            return inputStr;
        }
        // The length is passed back as normalized text, e.g. " 03" becomes "3".
        return (String) mask(inputStr, String.valueOf(lengthInt), FunctionType.REMOVE_FIRST_CHARS);
    }

    /**
     * Replace all input values by replacement
     * 
     * @param inputStr
     * @param replacement  cannot be null!
     * @return the masked value
     */
    public static String replaceAll(String inputStr,
                                    String replacement) {
        // A null inputStr yields "" from mask.
        return (String) mask(inputStr, replacement, FunctionType.REPLACE_ALL);
    }

    /**
     * Mask an object by a specific processor
     * 
     * @param value
     * @param extraParameters The parameters provided to this mask function. Do NOT use <code>null</code> for any invocations from a RuntimeMaskingSupport function
     *        !!!
     * @param functionType
     * @return the masked value, empty string when value or function type is null
     */
    @SuppressWarnings({ "unchecked", "hiding" })
    private static Object mask(Object value,
                               String extraParameters,
                               FunctionType functionType) {
        // Null input yields "" rather than null.
        if (value == null || functionType == null) {
            return EMPTY_VALUE;
        }
        Object maskedValue = null;
        try {
            // Classes are matched exactly. Any other type, including subclasses, falls through and
            // returns null.
            Class<? extends Object> valueClass = value.getClass();
            if (String.class.equals(valueClass)) {
                Function<String> function =
                                          (Function<String>) fFactory.getFunction(functionType,
                                                                                  typeTester.getType((String) value));
                // parse must run before generateMaskedRow so the function has its parameters and
                // the shared Random before masking.
                function.parse(extraParameters, false, random);
                maskedValue = function.generateMaskedRow((String) value);
            } else if (Integer.class.equals(valueClass)) {
                Function<Integer> function =
                                           (Function<Integer>) fFactory.getFunction(functionType,
                                                                                    typeTester.getType((Integer) value));

                function.parse(extraParameters, false, random);
                maskedValue = function.generateMaskedRow((Integer) value);
            } else if (Long.class.equals(valueClass)) {
                Function<Long> function =
                                         (Function<Long>) fFactory.getFunction(functionType, typeTester.getType((Long) value));

                function.parse(extraParameters, false, random);
                maskedValue = function.generateMaskedRow((Long) value);
            } else if (Float.class.equals(valueClass)) {
                Function<Float> function =
                                          (Function<Float>) fFactory.getFunction(functionType,
                                                                                 typeTester.getType((Float) value));
                function.parse(extraParameters, false, random);
                maskedValue = function.generateMaskedRow((Float) value);
            } else if (Double.class.equals(valueClass)) {
                Function<Double> function =
                                           (Function<Double>) fFactory.getFunction(functionType,
                                                                                   typeTester.getType((Double) value));
                function.parse(extraParameters, false, random);
                maskedValue = function.generateMaskedRow((Double) value);
            } else if (Date.class.equals(valueClass)) {
                Function<Date> function =
                                        (Function<Date>) fFactory.getFunction(functionType,
                                                                              typeTester.getType((Date) value));
                function.parse(extraParameters, false, random);
                maskedValue = function.generateMaskedRow((Date) value);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            // Instantiation failures are printed and swallowed. The method then returns null, and
            // callers never see the exception.
            e.printStackTrace();
        }
        return maskedValue;
    }
    
    
    
}
