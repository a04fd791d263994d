/*
 * A reader drives this handler through standard SAX callbacks. One ReceivingContentHandler
 * receives every event, and each startDocument points it at a fresh TinyBuilder, so the tree the
 * query sees holds only the current document. The XQueryEvaluator is shared across documents:
 * endDocument overwrites its context item and runs it before returning. So a document's output
 * reaches the output handler before the next document's events are read, and one handler must not
 * be fed by two parsers at once.
 */
package org.talend.transform.runtime.lib.xquery.saxon;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.ReceivingContentHandler;
import net.sf.saxon.s9api.SAXDestination;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.tree.tiny.TinyBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * The content handler a reader feeds: it builds a tree of each document from its SAX events and,
 * when the document ends, runs the query with that tree as context item, writing the result to
 * the output handler. The query thus runs once per document, on the parsing thread.
 */
public class StreamingHandler implements ContentHandler {

    private final PipelineConfiguration _pipe;

    private final XQueryEvaluator _qe;

    private final ContentHandler _out;

    /**
     * Reused for every document; startDocument rewires it to that document's builder.
     */
    private final ReceivingContentHandler _receiver = new ReceivingContentHandler();

    /**
     * Null until the first startDocument, then replaced at each one.
     */
    private TinyBuilder _builder;

    public StreamingHandler(PipelineConfiguration pipe, XQueryEvaluator qe, ContentHandler out) {
        _pipe = pipe;
        _qe = qe;
        _out = out;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        _receiver.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        // The receiver gets its pipeline configuration and its target builder before its own
        // startDocument, because it passes that event straight on to the builder.
        _builder = new TinyBuilder(_pipe);
        _receiver.setPipelineConfiguration(_pipe);
        _receiver.setReceiver(_builder);
        _receiver.startDocument();
    }

    /**
     * Runs the query on the document built.
     */
    @Override
    public void endDocument() throws SAXException {
        // Closing the receiver first completes the tree, so getCurrentRoot returns the finished
        // document node.
        _receiver.endDocument();
        try {
            // The document node becomes the context item, so a path such as /a in the query starts
            // at this document.
            _qe.setContextItem(new XdmNode(_builder.getCurrentRoot()));
            // The result goes out as SAX events to the output handler, inside the parser's
            // endDocument callback.
            _qe.run(new SAXDestination(_out));
        } catch (SaxonApiException e) {
            // The Saxon failure is kept as the cause, so it travels back through the parser as a
            // SAXException.
            throw new SAXException(e);
        }
    }

    /**
     * This and the callbacks below forward unchanged to the receiver, which writes into the
     * current document's builder.
     */
    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        _receiver.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        _receiver.endPrefixMapping(prefix);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        _receiver.startElement(uri, localName, qName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        _receiver.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        _receiver.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        _receiver.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        _receiver.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        _receiver.skippedEntity(name);
    }
}
