package org.talend.transform.dataquality.datamasking.functions;

import java.util.Random;

/**
 * Stand-in for the data-masking library that org.talend.transform.dataquality.datamasking
 * repackages, which no registry serves; written from the names that RuntimeMaskingSupport uses.
 * A masking function: it takes its parameter text, then masks or generates one value at a time.
 */
public abstract class Function<T> {

    protected String parameter;

    protected boolean keepNull;

    protected Random rnd;

    public void parse(String extraParameter, boolean keepNullValues, Random rand) {
        parameter = extraParameter;
        keepNull = keepNullValues;
        rnd = rand;
    }

    /**
     * @return the masked or generated value; null for null when null values are kept
     */
    public T generateMaskedRow(T t) {
        return t == null && keepNull ? null : doGenerateMaskedField(t);
    }

    protected abstract T doGenerateMaskedField(T t);

    /**
     * @return n random decimal digits
     */
    protected String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + rnd.nextInt(10)));
        }
        return sb.toString();
    }
}
