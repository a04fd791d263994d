/*
 * Fans SAX content events out to a list of handlers. Each ContentHandler callback loops over the
 * handlers in the order addHandler added them and forwards the same arguments. A handler that
 * throws SAXException stops the loop, so handlers after it miss that event, and with no handlers
 * added every event is dropped.
 */
package org.talend.transform.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Only ContentHandler callbacks are forwarded; error, DTD and entity callbacks inherited from
 * DefaultHandler are not passed on.
 */
public class DispatcherSaxWriter  extends DefaultHandler{
    
    /**
     * Duplicates are allowed, so a handler added twice gets each event twice.
     */
    private final List<ContentHandler> _handlers = new ArrayList<>();

    @Override
    public void startDocument() throws SAXException {
        for (ContentHandler h : _handlers) {
            h.startDocument();
        }
    }
    
    @Override
    public void endDocument() throws SAXException {
        for (ContentHandler h : _handlers) {
            h.endDocument();
        }
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        for (ContentHandler h : _handlers) {
            h.startElement(uri, localName, qName, attributes);
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Every handler gets the same char array, so one that changes it alters what the handlers
        // after it receive.
        for (ContentHandler h : _handlers) {
            h.characters(ch, start, length);
        }
    }
    
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        for (ContentHandler h : _handlers) {
            h.ignorableWhitespace(ch, start, length);
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        for (ContentHandler h : _handlers) {
            h.endElement(uri, localName, qName);
        }
    }
    
    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        for (ContentHandler h : _handlers) {
            h.startPrefixMapping(prefix, uri);
        }
    }
    
    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        for (ContentHandler h : _handlers) {
            h.endPrefixMapping(prefix);
        }
    }
    
    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        for (ContentHandler h : _handlers) {
            h.processingInstruction(target, data);
        }
    }
    
    @Override
    public void setDocumentLocator(Locator locator) {
        for (ContentHandler h : _handlers) {
            h.setDocumentLocator(locator);
        }
    }
    
    @Override
    public void skippedEntity(String name) throws SAXException {
        for (ContentHandler h : _handlers) {
            h.skippedEntity(name);
        }
    }
    
    /**
     * Returns this for chaining, e.g. new DispatcherSaxWriter().addHandler(a).addHandler(b) sends
     * each event to a and then to b.
     */
    public DispatcherSaxWriter addHandler(ContentHandler h) {
        _handlers.add(h);
        return this;
    }

}
