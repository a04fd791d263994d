package org.talend.transform.io;

import java.io.IOException;

import javax.xml.transform.Source;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A reader of a representation that emits its content as SAX events.
 */
public interface SaxReader extends XMLReader {

    /**
     * Takes a javax.xml.transform Source rather than an InputSource, so non-XML inputs such as an
     * ObjectSource can be read.
     */
    void parse(Source source) throws IOException, SAXException;

    String getRecordElementName();

    /**
     * @param recordPathToRoot the record element path, e.g. "root/items/item": the last name is
     *            the record, the others are the parent elements opened around the records
     */
    SaxReader setRecordElementPathToRoot(String recordPathToRoot);

    /**
     * These setters return the reader so that configuration calls can be chained.
     */
    SaxReader setXmlNamespace(String xmlNamespace);

    SaxReader setXmlNamespacePrefix(String xmlNamespacePrefix);

    String getXmlNamespace();

    String getXmlNamespacePrefix();

    void startDocument() throws SAXException;

    void endDocument() throws SAXException;

    /**
     * This form carries only a local name; the four-argument form below takes the SAX namespace,
     * qualified name and attributes.
     */
    void startElement(String localName) throws SAXException;

    void endElement(String localName) throws SAXException;

    void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException;

    void endElement(String uri, String localName, String qName) throws SAXException;

    void characters(String localName, String value) throws SAXException;

    boolean isNoDocumentHandling();

    /**
     * @param noDocumentHandling true when the reader emits no start and end of document, as a part
     *            of a composite document
     */
    void setNoDocumentHandling(boolean noDocumentHandling);

    boolean isNoRootElementEvents();

    /**
     * @param noRootElementEvents true when the reader emits no events for its parent elements
     */
    void setNoRootElementEvents(boolean noRootElementEvents);

    /**
     * Reports a warning about the input. By default the warning is dropped: readers that report
     * warnings override it.
     */
    default void notifyWarning(String warning) {
    }
}
