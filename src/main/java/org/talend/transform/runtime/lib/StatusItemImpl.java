/*
 * Holds one entry of an execution status. The severity, code and optional exception are fixed at
 * construction, while descriptions, node references, a position and child items are added
 * afterwards. Descriptions and nodes are kept as string arrays that the readers index by slot, so
 * the layouts built in addDescription and addNode must stay in step with getDescription, appendTo
 * and writeXml. The children form a tree that getHighestSeverityLevel, appendTo and writeXml each
 * walk recursively, and toString renders that tree as indented text.
 */
package org.talend.transform.runtime.lib;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * The status item of {@link ExecutionStatus}.
 */
final class StatusItemImpl implements StatusItem {

    /**
     * Extra indentation per nesting level: the descriptions, nodes and exception of an item at
     * indent x, and its children's header lines, all sit at x plus these four spaces.
     */
    private static final String INDENT = "    "; //$NON-NLS-1$

    private final SeverityLevel _severity;

    private final int _code;

    /**
     * May be null, in which case neither the text report nor the XML gets an exception part.
     */
    private final Throwable _exception;

    /**
     * Each entry is {code as text, label or null, text}; duplicate codes are all kept.
     */
    private final List<String[]> _descriptions = new ArrayList<>();

    /**
     * Each entry is {kind, resource type, resource path, element type, element path}, with the
     * numbers stored as text.
     */
    private final List<String[]> _nodes = new ArrayList<>();

    private final List<StatusItemImpl> _children = new ArrayList<>();

    /**
     * -1 means unset, both here and for the column.
     */
    private int _lineNumber = -1;

    private int _columnNumber = -1;

    /**
     * -1 means unset; the text report shows the side only when it is 0 or more.
     */
    private int _side = -1;

    private String _systemId;

    StatusItemImpl(SeverityLevel severity, int code, Throwable exception) {
        _severity = severity;
        _code = code;
        _exception = exception;
    }

    @Override
    public SeverityLevel getSeverityLevel() {
        return _severity;
    }

    @Override
    public int getCode() {
        return _code;
    }

    @Override
    public void addDescription(int code, String text) {
        addDescription(code, null, text);
    }

    @Override
    public void addDescription(int code, String label, String text) {
        // The code is stored as text so the entry fits in a String array, and getDescription
        // compares it in the same form.
        _descriptions.add(new String[] { String.valueOf(code), label, text });
    }

    @Override
    public Object getDescription(int code) {
        // Linear search returning the text of the first description with the code, so later
        // duplicates are never returned; the label is not returned, and null means no match.
        for (String[] d : _descriptions) {
            if (d[0].equals(String.valueOf(code))) {
                return d[2];
            }
        }
        return null;
    }

    @Override
    public void setLineNumber(int lineNumber) {
        _lineNumber = lineNumber;
    }

    @Override
    public int getLineNumber() {
        return _lineNumber;
    }

    @Override
    public void setColumnNumber(int columnNumber) {
        _columnNumber = columnNumber;
    }

    @Override
    public int getColumnNumber() {
        return _columnNumber;
    }

    @Override
    public void setSystemId(String systemId) {
        _systemId = systemId;
    }

    @Override
    public void addNode(int kind, int resourceType, String resourcePath, int elementType, String elementPath) {
        _nodes.add(new String[] { String.valueOf(kind), String.valueOf(resourceType), resourcePath,
                String.valueOf(elementType), elementPath });
    }

    @Override
    public void setSide(int side) {
        _side = side;
    }

    /**
     * The child must be an item of an {@link ExecutionStatus}.
     */
    @Override
    public void addChild(StatusItem child) {
        // The cast throws ClassCastException for any other StatusItem implementation, because the
        // tree walks below call this class's package-private methods.
        _children.add((StatusItemImpl) child);
    }

    /**
     * @return the highest severity of this item and the items nested under it
     */
    SeverityLevel getHighestSeverityLevel() {
        // Starts from this item's own severity and keeps the higher of it and each child's
        // recursive result, so a WARN item with a child reporting FATAL gives FATAL, and an item
        // without children gives its own severity.
        SeverityLevel highest = _severity;
        for (StatusItemImpl child : _children) {
            SeverityLevel sl = child.getHighestSeverityLevel();
            highest = sl.isGreaterThan(highest) ? sl : highest;
        }
        return highest;
    }

    /**
     * Appends the readable report of the item and of the items nested under it.
     */
    void appendTo(StringBuilder sb, String indent) {
        // The header line is the severity and the code, followed by the optional position, system
        // id and side texts, each after a space.
        sb.append(indent).append(_severity).append(' ').append(_code);
        if (_lineNumber >= 0 || _columnNumber >= 0) {
            sb.append(' ').append(Messages.getMessage("ExecutionStatus.Position", String.valueOf(_lineNumber), String.valueOf(_columnNumber))); //$NON-NLS-1$
        }
        if (_systemId != null) {
            sb.append(' ').append(Messages.getMessage("ExecutionStatus.SystemId", _systemId)); //$NON-NLS-1$
        }
        if (_side >= 0) {
            sb.append(' ').append(Messages.getMessage("ExecutionStatus.Side", String.valueOf(_side))); //$NON-NLS-1$
        }
        sb.append('\n');
        for (String[] d : _descriptions) {
            // A null label leaves just the text, while label "Path" with text "x" gives "Path: x".
            sb.append(indent).append(INDENT).append(d[1] == null ? "" : d[1] + ": ").append(d[2]).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
        }
        for (String[] n : _nodes) {
            // Only the resource path and element path reach the text report; the kind and the two
            // types appear only in the XML.
            sb.append(indent).append(INDENT).append(Messages.getMessage("ExecutionStatus.Node", n[2], n[4])).append('\n'); //$NON-NLS-1$
        }
        if (_exception != null) {
            sb.append(indent).append(INDENT).append(_exception).append('\n');
        }
        for (StatusItemImpl child : _children) {
            child.appendTo(sb, indent + INDENT);
        }
    }

    /**
     * Writes the item and the items nested under it as an "item" element.
     */
    void writeXml(XMLStreamWriter xml) throws XMLStreamException {
        xml.writeStartElement("item"); //$NON-NLS-1$
        xml.writeAttribute("severity", _severity.name()); //$NON-NLS-1$
        xml.writeAttribute("code", String.valueOf(_code)); //$NON-NLS-1$
        // Line, column and side are always written here, as -1 when unset, unlike in the text
        // report.
        xml.writeAttribute("line", String.valueOf(_lineNumber)); //$NON-NLS-1$
        xml.writeAttribute("column", String.valueOf(_columnNumber)); //$NON-NLS-1$
        xml.writeAttribute("side", String.valueOf(_side)); //$NON-NLS-1$
        if (_systemId != null) {
            xml.writeAttribute("systemId", _systemId); //$NON-NLS-1$
        }
        for (String[] d : _descriptions) {
            xml.writeStartElement("description"); //$NON-NLS-1$
            xml.writeAttribute("code", d[0]); //$NON-NLS-1$
            if (d[1] != null) {
                xml.writeAttribute("label", d[1]); //$NON-NLS-1$
            }
            // String.valueOf(Object) turns a null text into "null" instead of passing null to the
            // writer; the node paths below are handled the same way.
            xml.writeCharacters(String.valueOf(d[2]));
            xml.writeEndElement();
        }
        for (String[] n : _nodes) {
            xml.writeEmptyElement("node"); //$NON-NLS-1$
            xml.writeAttribute("kind", n[0]); //$NON-NLS-1$
            xml.writeAttribute("resourceType", n[1]); //$NON-NLS-1$
            xml.writeAttribute("resource", String.valueOf(n[2])); //$NON-NLS-1$
            xml.writeAttribute("elementType", n[3]); //$NON-NLS-1$
            xml.writeAttribute("element", String.valueOf(n[4])); //$NON-NLS-1$
        }
        if (_exception != null) {
            xml.writeStartElement("exception"); //$NON-NLS-1$
            xml.writeCharacters(_exception.toString());
            xml.writeEndElement();
        }
        // Children are written before the item's end tag, so their elements nest inside it.
        for (StatusItemImpl child : _children) {
            child.writeXml(xml);
        }
        xml.writeEndElement();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, ""); //$NON-NLS-1$
        return sb.toString();
    }
}
