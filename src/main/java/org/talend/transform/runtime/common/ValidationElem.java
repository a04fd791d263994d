package org.talend.transform.runtime.common;

/**
 * A map element occurrence that failed a validation, read from the validation items a map passes to
 * the validation functions of {@link RuntimeSupport}.
 * <p>
 * Validation items are a flat list of groups, one group per map element: the map element path, the
 * number n of occurrence indices that follow, then the n indices (the string "null" stands for
 * null). The first group is the element validated, the groups after it the elements that contain
 * it. Two validation elements are equal when their path and indices are equal, however they were
 * read.
 */
public interface ValidationElem {

    /**
     * Uses the description codes of StatusItem, e.g. 202 for the offending value.
     */
    void addDescription(int code, String label, String text);

    /**
     * Sets the severity of the report, ERROR when not set.
     */
    void setSeverity(SeverityLevel severity);

    /**
     * Sets the code of the report, 0 when not set.
     */
    void setCode(int code);

    /**
     * @return the index of the group that follows this element's group in the validation items
     */
    int getNextIndex();

    /**
     * Reports this element as a status item, nested under the parent item or, with no parent, added
     * to the status.
     * 
     * @return the item made
     */
    StatusItem addSingleReport(StatusItem parent);
}
