package org.talend.transform.runtime.common;

/**
 * One item of a map execution status: a severity and a code, with descriptions, the map nodes it
 * refers to, a position in the input or the query, and the items nested under it.
 * <p>
 * Description codes in use: 200 SAX message, 201 message or label, 202 offending value, 203
 * numbered query source.
 */
public interface StatusItem {

    /**
     * The status reports the highest severity over its items, compared by numeric value.
     */
    SeverityLevel getSeverityLevel();

    /**
     * Compilation reports use 201 for errors and fatal errors, and 287 for warnings.
     */
    int getCode();

    /**
     * Adds a description text under the given description code.
     */
    void addDescription(int code, String text);

    /**
     * Adds a description text with its label (null for none) under the given description code.
     */
    void addDescription(int code, String label, String text);

    /**
     * @return the text of the first description with that code, null if there is none
     */
    Object getDescription(int code);

    /**
     * Set from a locator together with the column; without one, both stay -1.
     */
    void setLineNumber(int lineNumber);

    /**
     * @return the line number, -1 when none was set
     */
    int getLineNumber();

    void setColumnNumber(int columnNumber);

    /**
     * @return the column number, -1 when none was set
     */
    int getColumnNumber();

    void setSystemId(String systemId);

    /**
     * Adds a node the item refers to: an element of a resource (e.g. kind 102, a map element).
     */
    void addNode(int kind, int resourceType, String resourcePath, int elementType, String elementPath);

    /**
     * Sets the side of the map the item is about.
     */
    void setSide(int side);

    /**
     * Nests an item, made by {@link MapExecutionStatus#createStatusItem}, under this one.
     */
    void addChild(StatusItem child);
}
