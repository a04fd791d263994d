package org.talend.transform.runtime.common;

/**
 * Severity of a status item, from OK to FATAL, with its numeric value.
 */
public enum SeverityLevel {
    OK(0),
    INFO(1),
    WARN(2),
    ERROR(4),
    FATAL(64);

    private final int _numValue;

    SeverityLevel(int numValue) {
        _numValue = numValue;
    }

    public int getNumValue() {
        return _numValue;
    }

    public boolean isOK() {
        return this == OK;
    }

    /**
     * Compares numeric values, so FATAL (64) outranks ERROR (4) whatever the declaration order.
     */
    public boolean isGreaterThan(SeverityLevel other) {
        return _numValue > other._numValue;
    }
}
