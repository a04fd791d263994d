package org.talend.transform.runtime.common;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * The status of a map set-up or execution: the items reported, their highest severity, and a
 * readable report ({@link #toString()}) that is also the text of the exceptions thrown on it.
 */
public interface MapExecutionStatus {

    /**
     * Creates an item and adds it to the status.
     */
    StatusItem addItem(SeverityLevel severityLevel, int code);

    /**
     * Creates an item carrying the exception and adds it to the status.
     */
    StatusItem addItem(SeverityLevel severityLevel, int code, Throwable exception);

    /**
     * Creates an item without adding it to the status.
     */
    StatusItem createStatusItem(SeverityLevel severityLevel, int code);

    /**
     * @return the items added, a list the caller may add to
     */
    List<StatusItem> getStatusItems();

    /**
     * @return the highest severity of the items, nested ones included; OK when there is none
     */
    SeverityLevel getHighestSeverityLevel();

    /**
     * @return the numeric value of the highest severity
     */
    int getOverallSeverity();

    /**
     * Writes the status as an XML document.
     */
    void exportToXml(Writer writer) throws IOException;

    /**
     * @return true when no item is more severe than INFO
     */
    boolean isOK();
}
