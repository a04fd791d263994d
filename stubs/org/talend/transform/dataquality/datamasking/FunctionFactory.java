package org.talend.transform.dataquality.datamasking;

import org.talend.transform.dataquality.datamasking.functions.Function;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Makes the function of a type for values of a Java type; this stand-in has functions on strings only.
 */
public class FunctionFactory {

    /**
     * @param javaType
     *            a {@link TypeTester} code
     * @throws InstantiationException
     *             when there is no function for the Java type
     */
    public Function<?> getFunction(FunctionType type, int javaType) throws InstantiationException, IllegalAccessException {
        if (javaType != TypeTester.STRING) {
            throw new InstantiationException(type + ": no function for Java type " + javaType);
        }
        return type.getStringFunction().newInstance();
    }
}
