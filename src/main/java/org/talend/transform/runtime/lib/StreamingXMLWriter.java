package org.talend.transform.runtime.lib;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Merges the documents the query writes for the chunks of a streaming run into one document: the
 * start of document and the ancestors of the output stream element (e.g. {@code root} for
 * {@code root/row}, the root element when no path is given) are sent once, at their first
 * occurrence, and ended at the end of the last chunk, which the {@link StreamingStatus} tells.
 */
public class StreamingXMLWriter implements ContentHandler {

    private final ContentHandler _out;

    /**
     * The ancestors' names, or null to take any root element.
     */
    private final String[] _ancestorPath;

    private final int _ancestorDepth;

    private final StreamingStatus _status;

    /**
     * The ancestors open in the merged document: uri, local name and qualified name.
     */
    private final List<String[]> _open = new ArrayList<>();

    /**
     * Only the first chunk's startDocument is sent.
     */
    private boolean _started;

    /**
     * The depth of the current element in the chunk's document (1 for the root), and how many of
     * the open elements are ancestors.
     */
    private int _depth;

    private int _pathDepth;

    public StreamingXMLWriter(ContentHandler out, String outStreamElemPath, StreamingStatus status) {
        _out = out;
        _ancestorPath = outStreamElemPath == null ? null : StreamingXMLReader.steps(outStreamElemPath);
        // How many outer levels are merged: the path length minus one, at least 1. For
        // root/items/row that is 2; for row, or with no path, it is 1 (the root).
        _ancestorDepth = _ancestorPath == null ? 1 : Math.max(1, _ancestorPath.length - 1);
        _status = status;
    }

    @Override
    public void startDocument() throws SAXException {
        if (!_started) {
            _started = true;
            _out.startDocument();
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Earlier chunks' document ends are dropped. The last one ends the ancestors still open,
        // innermost first, then the document.
        if (_status.isLastChunk()) {
            for (int i = _open.size() - 1; i >= 0; i--) {
                String[] e = _open.remove(i);
                _out.endElement(e[0], e[1], e[2]);
            }
            _out.endDocument();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        _depth++;
        // With no path, or past the path's names, any element at that depth counts as an ancestor.
        if (_depth == _pathDepth + 1 && _depth <= _ancestorDepth && (_ancestorPath == null
                || _depth > _ancestorPath.length || StreamingXMLReader.isStep(_ancestorPath[_depth - 1], localName, qName))) {
            _pathDepth = _depth;
            // Already open from an earlier chunk: this chunk's copy of the start, with its
            // attributes, is dropped.
            if (_open.size() >= _depth) {
                return;
            }
            _open.add(new String[] { uri, localName, qName });
        }
        _out.startElement(uri, localName, qName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The post-decrement compares the depth of the element being ended.
        if (_depth-- == _pathDepth) {
            _pathDepth--;
            // Ancestor ends are held back until the last chunk, which ends them and removes them
            // from _open.
            if (!_status.isLastChunk()) {
                return;
            }
            _open.remove(_open.size() - 1);
        }
        _out.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        _out.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        _out.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        _out.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        _out.endPrefixMapping(prefix);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        _out.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        _out.skippedEntity(name);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        _out.setDocumentLocator(locator);
    }
}
