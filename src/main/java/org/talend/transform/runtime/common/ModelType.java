package org.talend.transform.runtime.common;

/**
 * Kind of model a status item node refers to.
 */
public enum ModelType {
    /**
     * The numeric value is separate from the ordinal, so adding constants never changes it.
     */
    MAP_ELEMENT(1);

    private final int _numValue;

    ModelType(int numValue) {
        _numValue = numValue;
    }

    public int getNumValue() {
        return _numValue;
    }
}
