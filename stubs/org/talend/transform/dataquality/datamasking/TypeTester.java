package org.talend.transform.dataquality.datamasking;

import java.util.Date;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * Tells the Java type of a value, as a code.
 */
public class TypeTester {

    public static final int STRING = 0;
    public static final int INTEGER = 1;
    public static final int LONG = 2;
    public static final int FLOAT = 3;
    public static final int DOUBLE = 4;
    public static final int DATE = 5;
    public static final int OTHER = -1;

    public int getType(Object value) {
        return value instanceof String ? STRING : value instanceof Integer ? INTEGER : value instanceof Long ? LONG
                : value instanceof Float ? FLOAT : value instanceof Double ? DOUBLE : value instanceof Date ? DATE : OTHER;
    }
}
