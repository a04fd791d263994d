/*
 * Turns transformer compilation errors and warnings into items on a shared execution status, each
 * carrying the message under description code 201 and the line-numbered query source under 203.
 * error and fatalError record code 201 with ERROR or FATAL severity, warning records 287 with
 * WARN, and all three go through handleError. handleError skips a report whose message and
 * position match an item already in the status.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.IOUtils;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * Error listener that records report compilation status.
 * 
 */
public class CompilationErrorListener implements ErrorListener {

    private final MapExecutionStatus _executionStatus;

    private final String _queryText;

    /**
     * CompilationErrorListener constructor.
     * 
     * @param executionStatus
     *            Map execution status object to record errors and warnings into
     * @param queryText
     *            the compiled query source, attached to each reported item
     */
    public CompilationErrorListener(MapExecutionStatus executionStatus, String queryText) {
        _executionStatus = executionStatus;
        _queryText = queryText;
    }

    private void handleError(final TransformerException e, int error, SeverityLevel severity) {
        String reason = e.getMessage();

        SourceLocator locator = e.getLocator();

        // Repeated reports of one problem at one position produce a single item.
        if (alreadyReported(reason, locator)) {
            return;
        }

        StatusItem si = _executionStatus.addItem(severity, error);
        si.addDescription(201, reason);
        si.addDescription(203, null, formatSourceCode(_queryText));

        // Without a locator the item keeps no line or column.
        if (e.getLocator() != null) {
            si.setLineNumber(locator.getLineNumber());
            si.setColumnNumber(locator.getColumnNumber());
        }
    }

    private boolean alreadyReported(String reason, SourceLocator locator) {
        // Scans every item in the status, including ones added outside this listener.
        return _executionStatus.getStatusItems().stream().filter(si -> {
            // Null-safe message comparison, so two null messages match.
            boolean r = equals(reason, (String) si.getDescription(201));
            // Without a locator only the message is compared, so any earlier item with that
            // message counts as a duplicate.
            if (locator != null) {
                r &= si.getLineNumber() == locator.getLineNumber();
                r &= si.getColumnNumber() == locator.getColumnNumber();
            }
            return r;
        }).findFirst().isPresent();
    }

    @Override
    public void error(TransformerException e) throws TransformerException {
        handleError(e, 201, SeverityLevel.ERROR);
    }

    @Override
    public void warning(TransformerException e) throws TransformerException {
        handleError(e, 287, SeverityLevel.WARN);
    }

    @Override
    public void fatalError(final TransformerException e) throws TransformerException {
        handleError(e, 201, SeverityLevel.FATAL);
    }

    private String formatSourceCode(String code) {
        try {
            List<String> lines = IOUtils.readLines(new StringReader(code));
            int lineNumSize = Integer.toString(lines.size()).length();
            String format = "%" + lineNumSize + "d %s\n";
            int i = 1;
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            for (String line : lines) {
                sb.append(String.format(format, i, line));
                i++;
            }
            return sb.toString();
        } catch (IOException e) {
            // fall back to the unformatted source
        }
        // Reached only when reading the lines fails.
        return code;
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }
}
