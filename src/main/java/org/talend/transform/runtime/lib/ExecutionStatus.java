package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * The status of a map set-up or execution in the lib runtime. It holds the items it creates; its
 * text ({@link #toString()}) is the readable report, one line per item with its descriptions, nodes
 * and exception below it and its nested items indented.
 */
public class ExecutionStatus implements MapExecutionStatus {

    /**
     * Holds only items from addItem, in insertion order; items from createStatusItem stay out
     * until nested with addChild.
     */
    private final List<StatusItem> _items = new ArrayList<>();

    @Override
    public StatusItem addItem(SeverityLevel severityLevel, int code) {
        return addItem(severityLevel, code, null);
    }

    @Override
    public StatusItem addItem(SeverityLevel severityLevel, int code, Throwable exception) {
        StatusItem si = new StatusItemImpl(severityLevel, code, exception);
        _items.add(si);
        return si;
    }

    @Override
    public StatusItem createStatusItem(SeverityLevel severityLevel, int code) {
        // Unlike addItem, the item is not added to this status.
        return new StatusItemImpl(severityLevel, code, null);
    }

    @Override
    public List<StatusItem> getStatusItems() {
        // Returns the list itself, so changes made by callers alter the status.
        return _items;
    }

    @Override
    public SeverityLevel getHighestSeverityLevel() {
        // An empty status reports OK.
        SeverityLevel highest = SeverityLevel.OK;
        for (StatusItem si : _items) {
            // Items in the list are expected to be StatusItemImpl, as addItem creates them.
            SeverityLevel sl = ((StatusItemImpl) si).getHighestSeverityLevel();
            highest = sl.isGreaterThan(highest) ? sl : highest;
        }
        return highest;
    }

    @Override
    public int getOverallSeverity() {
        return getHighestSeverityLevel().getNumValue();
    }

    @Override
    public boolean isOK() {
        // INFO items still count as OK; only WARN and above make the status not OK.
        return !getHighestSeverityLevel().isGreaterThan(SeverityLevel.INFO);
    }

    /**
     * Writes a "status" element with the highest severity, holding one "item" element per item.
     */
    @Override
    public void exportToXml(Writer writer) throws IOException {
        try {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
            xml.writeStartDocument();
            xml.writeStartElement("status"); //$NON-NLS-1$
            xml.writeAttribute("severity", getHighestSeverityLevel().name()); //$NON-NLS-1$
            for (StatusItem si : _items) {
                ((StatusItemImpl) si).writeXml(xml);
            }
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.flush();
        } catch (XMLStreamException e) {
            // Stream errors surface as IOException to match the method's signature.
            throw new IOException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(Messages.getMessage("ExecutionStatus.Header", getHighestSeverityLevel())); //$NON-NLS-1$
        sb.append('\n');
        for (StatusItem si : _items) {
            ((StatusItemImpl) si).appendTo(sb, ""); //$NON-NLS-1$
        }
        return sb.toString();
    }
}
