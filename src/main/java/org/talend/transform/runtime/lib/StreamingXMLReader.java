/*
 * Wraps a single-source SAX reader. Each parse call installs a fresh Splitter as that reader's
 * handler and then parses, and the Splitter forwards chunks to the handler set on this object.
 * Features, properties, the resolver, the DTD handler and the error handler pass straight through
 * to the wrapped reader. The Splitter matches element depth against the stream path and stores the
 * ancestors and prefix mappings found outside stream elements, then replays them at the start of
 * each chunk. The StreamingStatus given at construction is updated per chunk, so a
 * StreamingXMLWriter sharing it can tell which chunk is the last.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.talend.transform.io.SingleSourceXMLReader;
import org.talend.transform.io.SourceXMLReader;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Splits the document of a reader at the stream element path (e.g. {@code root/items/item}): each
 * stream element is sent as a document of its own, inside its ancestors (repeated with their
 * attributes and namespace prefixes), so that the query runs once per chunk. Content outside the
 * stream elements and their ancestors is not sent.
 * <p>
 * A chunk's document is ended only when the next chunk starts or the input ends, so the last one
 * is marked in the {@link StreamingStatus} before it ends. An input without stream elements gives
 * one document with its root element alone.
 */
public class StreamingXMLReader implements SourceXMLReader {

    /**
     * The path's element names; its length is the depth at which stream elements sit.
     */
    private final String[] _streamPath;

    private final SingleSourceXMLReader _reader;

    private final StreamingStatus _status;

    private ContentHandler _contentHandler;

    /**
     * The content handler must be set before any parse call, because the Splitter calls it without
     * a check.
     */
    public StreamingXMLReader(String streamElemPath, SingleSourceXMLReader reader, StreamingStatus status) {
        _streamPath = steps(streamElemPath);
        _reader = reader;
        _status = status;
    }

    /**
     * @return the element names of a path such as {@code /root/row} or {@code root/row}
     */
    static String[] steps(String path) {
        List<String> steps = new ArrayList<>();
        // Blank steps are dropped, so "/root//row" gives {"root", "row"} and an empty path gives
        // no steps, which means no element ever matches.
        for (String step : path.split("/")) {
            if (!step.trim().isEmpty()) {
                steps.add(step);
            }
        }
        return steps.toArray(new String[steps.size()]);
    }

    static boolean isStep(String step, String localName, String qName) {
        // Falls back to the qualified name when the parser gives no local name; with namespaces,
        // "ns:item" has local name "item" and so matches step "item", not "ns:item".
        return step.equals(localName == null || localName.isEmpty() ? qName : localName);
    }

    @Override
    public void parse() throws IOException, SAXException {
        // A fresh Splitter per parse, so depth, ancestors and chunk state start empty.
        _reader.setContentHandler(new Splitter());
        _reader.parse();
    }

    @Override
    public void parse(InputSource input) throws IOException, SAXException {
        _reader.setContentHandler(new Splitter());
        _reader.parse(input);
    }

    @Override
    public void parse(String systemId) throws IOException, SAXException {
        _reader.setContentHandler(new Splitter());
        _reader.parse(systemId);
    }

    @Override
    public void setContentHandler(ContentHandler handler) {
        _contentHandler = handler;
    }

    @Override
    public ContentHandler getContentHandler() {
        return _contentHandler;
    }

    @Override
    public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        // Configuration calls reach the wrapped reader unchanged; only the content handler is
        // intercepted.
        return _reader.getFeature(name);
    }

    @Override
    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
        _reader.setFeature(name, value);
    }

    @Override
    public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        return _reader.getProperty(name);
    }

    @Override
    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
        _reader.setProperty(name, value);
    }

    @Override
    public void setEntityResolver(EntityResolver resolver) {
        _reader.setEntityResolver(resolver);
    }

    @Override
    public EntityResolver getEntityResolver() {
        return _reader.getEntityResolver();
    }

    @Override
    public void setDTDHandler(DTDHandler handler) {
        _reader.setDTDHandler(handler);
    }

    @Override
    public DTDHandler getDTDHandler() {
        return _reader.getDTDHandler();
    }

    @Override
    public void setErrorHandler(ErrorHandler handler) {
        _reader.setErrorHandler(handler);
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return _reader.getErrorHandler();
    }

    /**
     * An element start kept to be sent again in each chunk.
     */
    private static class Element {

        final String _uri;

        final String _localName;

        final String _qName;

        final Attributes _atts;

        Element(String uri, String localName, String qName, Attributes atts) {
            _uri = uri;
            _localName = localName;
            _qName = qName;
            // Copied because a SAX parser may reuse its Attributes object once startElement
            // returns, while these are replayed in later chunks.
            _atts = new AttributesImpl(atts);
        }
    }

    /**
     * Receives the reader's events and sends the chunks to the content handler.
     */
    private class Splitter extends DefaultHandler {

        /**
         * The open ancestors of the stream element, and the namespace prefixes declared outside
         * the chunks, as they are now and as the open chunk sent them.
         */
        private final List<Element> _ancestors = new ArrayList<>();

        /**
         * Each entry is {prefix, uri} in declaration order.
         */
        private final List<String[]> _prefixes = new ArrayList<>();

        /**
         * Copies taken when a chunk opens, so closeChunk ends exactly what that chunk started even
         * after the live lists change; for example, for root/items/item the old items parent may
         * already have ended when the next item opens a new chunk.
         */
        private List<Element> _chunkAncestors;

        private List<String[]> _chunkPrefixes;

        private boolean _chunkOpen;

        /**
         * True from a stream element's start to its end, descendants included.
         */
        private boolean _inStreamElement;

        /**
         * The depth of the current element (1 for the root), and how many of the open elements
         * follow the stream path.
         */
        private int _depth;

        /**
         * For root/items/item, this is 2 while inside items and 3 inside an item.
         */
        private int _pathDepth;

        @Override
        public void setDocumentLocator(Locator locator) {
            _contentHandler.setDocumentLocator(locator);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            _depth++;
            // An element extends the path only outside stream elements, directly below the last
            // matched element, within the path length, and named as the next step; for example an
            // item directly under root fails because depth 2 expects items.
            if (!_inStreamElement && _depth == _pathDepth + 1 && _depth <= _streamPath.length
                    && isStep(_streamPath[_depth - 1], localName, qName)) {
                _pathDepth = _depth;
                // Elements short of the full path are kept for replay, while one reaching it is a
                // stream element, whose start closes the previous chunk and opens a new one.
                if (_depth < _streamPath.length) {
                    _ancestors.add(new Element(uri, localName, qName, atts));
                } else {
                    openChunk();
                    _inStreamElement = true;
                }
            }
            if (_inStreamElement) {
                // The stream element itself is forwarded here too, since the flag was just set.
                _contentHandler.startElement(uri, localName, qName, atts);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (_inStreamElement) {
                _contentHandler.endElement(uri, localName, qName);
                // Stays true for descendants and turns false only when the element at the path's
                // full depth ends.
                _inStreamElement = _depth > _streamPath.length;
            }
            // Only an element on the matched path gets here; the stream element lowers the path
            // depth without touching ancestors, because it was never added to them.
            if (_depth == _pathDepth) {
                _pathDepth--;
                if (_depth < _streamPath.length) {
                    // When the root ends with no chunk sent yet, a chunk is opened before the root
                    // leaves the ancestors, so it holds the root element alone and endDocument
                    // later closes it.
                    if (_depth == 1 && _status.getChunkCount() == 0) {
                        openChunk();
                    }
                    // An ancestor's end is not forwarded, since the open chunk ends its own copy
                    // later.
                    _ancestors.remove(_ancestors.size() - 1);
                }
            }
            // Decremented last because the checks above compare against the ending element's
            // depth.
            _depth--;
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (_inStreamElement) {
                _contentHandler.characters(ch, start, length);
            }
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
            if (_inStreamElement) {
                _contentHandler.ignorableWhitespace(ch, start, length);
            }
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) throws SAXException {
            // Mappings declared on the stream element arrive before its startElement, so they land
            // in the stored list and are replayed by openChunk; those on its descendants go
            // straight through.
            if (_inStreamElement) {
                _contentHandler.startPrefixMapping(prefix, uri);
            } else {
                _prefixes.add(new String[] { prefix, uri });
            }
        }

        @Override
        public void endPrefixMapping(String prefix) throws SAXException {
            if (_inStreamElement) {
                _contentHandler.endPrefixMapping(prefix);
                return;
            }
            // Scans from the end so the latest declaration of the prefix is undone first; a prefix
            // that is not stored is ignored.
            for (int i = _prefixes.size() - 1; i >= 0; i--) {
                if (_prefixes.get(i)[0].equals(prefix)) {
                    _prefixes.remove(i);
                    return;
                }
            }
        }

        @Override
        public void endDocument() throws SAXException {
            // Only true when no chunk was opened during the parse; one is still sent so the
            // handler gets a document marked last.
            if (!_chunkOpen) {
                openChunk();
            }
            closeChunk(true);
        }

        private void openChunk() throws SAXException {
            if (_chunkOpen) {
                // A chunk ended this way is not the last one.
                closeChunk(false);
            }
            // Counted before any event of the chunk is sent.
            _status.startChunk();
            _chunkAncestors = new ArrayList<>(_ancestors);
            _chunkPrefixes = new ArrayList<>(_prefixes);
            // Prefixes are started before the ancestor elements, and closeChunk ends them in
            // reverse: ancestors innermost first, then prefixes, then the document.
            _contentHandler.startDocument();
            for (String[] prefix : _chunkPrefixes) {
                _contentHandler.startPrefixMapping(prefix[0], prefix[1]);
            }
            for (Element e : _chunkAncestors) {
                _contentHandler.startElement(e._uri, e._localName, e._qName, e._atts);
            }
            _chunkOpen = true;
        }

        private void closeChunk(boolean last) throws SAXException {
            // Set before the end events, so the handler's endDocument sees whether this chunk ends
            // the run.
            _status.setLastChunk(last);
            for (int i = _chunkAncestors.size() - 1; i >= 0; i--) {
                Element e = _chunkAncestors.get(i);
                _contentHandler.endElement(e._uri, e._localName, e._qName);
            }
            for (String[] prefix : _chunkPrefixes) {
                _contentHandler.endPrefixMapping(prefix[0]);
            }
            _contentHandler.endDocument();
            _chunkOpen = false;
        }
    }
}
