/*
 * Base for SAX readers that turn non-XML input into SAX events. It keeps XMLReader features,
 * properties and handlers in plain fields and maps, and gives subclasses helpers to call from
 * their parse(Source) that send namespaced element, character and xsi:nil events to the content
 * handler. parse(String) and parse(InputSource) both end in the abstract parse(Source) after
 * resetting the path tracker and taking the input's encoding. An XPathLocationBuilder is pushed
 * and popped on each element and, with _noRootElementEvents, decides whether start and end events
 * reach the handler, while _noDocumentHandling suppresses document and prefix-mapping events.
 */
package org.talend.transform.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.utils.SourceUtils;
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
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Base class for every SAX reader, wiring the features and properties maps.
 * 
 */
public abstract class AbstractSaxReader implements XMLReader, SaxReader {

    private static final Logger _log = LoggerFactory
            .getLogger(AbstractSaxReader.class);

    /**
     * reusable attributes instance
     */
    public final static Attributes EMPTY_ATTR = new AttributesImpl();

    /**
     * Namespace URI and local part of this name fill the attribute built by getNilAttributes.
     */
    private final static QName XSI_NIL_ATTRIBUTE_QNAME = new QName(
            XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "nil",
            "xsi");

    /**
     * Only read back by getFeature; a name never set reads as false.
     */
    private Map<String, Boolean> _featureMap = new HashMap<String, Boolean>();

    /**
     * Only read back by getProperty; a name never set yields null.
     */
    private Map<String, Object> _propertyMap = new HashMap<String, Object>();

    private EntityResolver _entityResolver;

    private DTDHandler _dtdHandler;

    /**
     * the user's content handler.
     */
    protected ContentHandler _contentHandler;

    private ErrorHandler _errorHandler;

    private Locator _locator;

    private String _encoding;

    /**
     * Element names above the record element, outermost first; null until
     * setRecordElementPathToRoot gets a non-null path, and while null the parent start/end helpers
     * do nothing.
     */
    private List<String> _parentElementNames;

    private String _recordName;

    /**
     * Used as the URI of every element emitted through the local-name helpers; null is sent as the
     * empty string.
     */
    private String _xmlNamespace;

    /**
     * When set, it prefixes every qName and is mapped to _xmlNamespace at startDocument and
     * unmapped at endDocument.
     */
    private String _xmlNamespacePrefix;

    /**
     * A boolean to indicate that internal events like {@link #startDocument()}
     * and {@link #endDocument()} have not to be dispatched to content handler,
     * just {@link #startElement(String)} and {@link #endElement(String)}
     * events.
     */
    private boolean _noDocumentHandling;

    /**
     * A boolean to indicate if start/end element events for the root WON'T be
     * emitted.
     */
    private boolean _noRootElementEvents;

    /**
     * Tracks the open element path; its size is the element depth that isEmitStartAndEndElement
     * tests, and it is cleared on each parse(InputSource) and startDocument.
     */
    private final XPathLocationBuilder _xpathLocation = new XPathLocationBuilder();

    /**
     * <p>
     * Parse XML data from the supplied source.
     * </p>
     * 
     * @param source
     *            The input source.
     * @exception java.io.IOException
     *                An IO exception from the parser, possibly from a byte
     *                stream or character stream supplied by the application.
     * @exception org.xml.sax.SAXException
     *                Any SAX exception, possibly wrapping another exception.
     */
    abstract public void parse(Source source) throws IOException, SAXException;

    /**
     * @see org.xml.sax.XMLReader#parse(org.xml.sax.InputSource)
     */
    @Override
    public void parse(InputSource input) throws IOException, SAXException {
        // Resets the path so a reused reader starts at depth zero.
        _xpathLocation.clear();
        if (input != null) {
            // A null input leaves the encoding from an earlier parse or setEncoding in place.
            _encoding = input.getEncoding();
        }
        parse(SourceUtils.toStreamSource(input));
    }

    /**
     * @see org.xml.sax.XMLReader#getFeature(String)
     */
    @Override
    public boolean getFeature(String name) throws SAXNotRecognizedException,
            SAXNotSupportedException {
        Boolean featureValue = _featureMap.get(name);
        // An unset feature counts as false.
        return null == featureValue ? false : featureValue.booleanValue();
    }

    /**
     * @see org.xml.sax.XMLReader#setFeature(String,boolean)
     */
    @Override
    public void setFeature(String name, boolean value)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        _featureMap.put(name, new Boolean(value));
    }

    /**
     * @see org.xml.sax.XMLReader#getProperty(String)
     */
    @Override
    public Object getProperty(String name) throws SAXNotRecognizedException,
            SAXNotSupportedException {
        return _propertyMap.get(name);
    }

    /**
     * @see org.xml.sax.XMLReader#setProperty(String,Object)
     */
    @Override
    public void setProperty(String name, Object value)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        _propertyMap.put(name, value);
    }

    /**
     * @see org.xml.sax.XMLReader#setEntityResolver(EntityResolver)
     */
    @Override
    public void setEntityResolver(EntityResolver e) {
        _entityResolver = e;
    }

    /**
     * @see org.xml.sax.XMLReader#getEntityResolver()
     */
    @Override
    public EntityResolver getEntityResolver() {
        return _entityResolver;
    }

    /**
     * @see org.xml.sax.XMLReader#setDTDHandler(DTDHandler)
     */
    @Override
    public void setDTDHandler(DTDHandler d) {
        _dtdHandler = d;
    }

    /**
     * @see org.xml.sax.XMLReader#getDTDHandler()
     */
    @Override
    public DTDHandler getDTDHandler() {
        return _dtdHandler;
    }

    /**
     * @see org.xml.sax.XMLReader#setContentHandler(ContentHandler)
     */
    @Override
    public void setContentHandler(ContentHandler c) {
        _contentHandler = c;
    }

    /**
     * @see org.xml.sax.XMLReader#getContentHandler()
     */
    @Override
    public ContentHandler getContentHandler() {
        return _contentHandler;
    }

    /**
     * @see org.xml.sax.XMLReader#setErrorHandler(ErrorHandler)
     */
    @Override
    public void setErrorHandler(ErrorHandler e) {
        _errorHandler = e;
    }

    /**
     * @see org.xml.sax.XMLReader#getErrorHandler()
     */
    @Override
    public ErrorHandler getErrorHandler() {
        return _errorHandler;
    }

    /**
     * @see org.xml.sax.XMLReader#parse(String)
     */
    @Override
    public void parse(String systemId) throws IOException, SAXException {
        // Goes through parse(InputSource) so the path reset and encoding capture also happen here.
        parse(new InputSource(systemId));
    }

    /**
     * {@inheritDoc}
     * 
     * @see SaxReader#getRecordElementName()
     */
    @Override
    public String getRecordElementName() {
        return _recordName;
    }

    /**
     * {@inheritDoc}
     * 
     * @see SaxReader#setRecordElementPathToRoot(String)
     */
    @Override
    public AbstractSaxReader setRecordElementPathToRoot(
            final String recordPathToRoot) {
        // A null path clears only the record name; parent names from an earlier call stay and are
        // still emitted.
        if (recordPathToRoot == null) {
            _recordName = null;
            return this;
        }
        _parentElementNames = new ArrayList<String>();
        // Example: "/root/items/item" splits into "", "root", "items", "item"; the empty first
        // segment is skipped, so parents become [root, items] and the record name is "item". A
        // path with no slash, such as "item", gives no parents.
        String[] segments = recordPathToRoot.split("/");
        for (int i = 0; i < segments.length - 1; i++) {
            String segment = segments[i].trim();
            if (segment.length() > 0) {
                _parentElementNames.add(segment);
            }
        }
        // Unlike the parent names, the record name is not trimmed.
        _recordName = segments[segments.length - 1];
        return this;
    }

    /**
     * Opens each parent element outermost first; call before emitting records and pair with
     * endParentElements.
     */
    public void startParentElements() throws SAXException {
        if (null == _parentElementNames) {
            return;
        }
        for (String parentElementName : _parentElementNames) {
            startElement(parentElementName);
        }
    }

    public void endParentElements() throws SAXException {
        if (null == _parentElementNames) {
            return;
        }
        // Walks the list backwards so the innermost parent closes first, keeping start and end
        // events nested.
        for (int i = _parentElementNames.size() - 1; i >= 0; i--) {
            endElement(_parentElementNames.get(i));
        }
    }

    public Locator getLocator() {
        return this._locator;
    }

    public void setLocator(Locator locator) {
        this._locator = locator;
    }

    /**
     * To get reader encoding.
     * <p>
     * PRECONDITION : the encoding should have been set into
     * {@link #parse(InputSource)}
     * </p>
     * 
     * @return will return the input source encoding (can be overridden
     *         by {@link #setEncoding(String)})
     */
    public String getEncoding() {
        return _encoding;
    }

    /**
     * Sets the actual underlying encoding. The default value
     * is <code>null</code>.
     * 
     * @param encoding
     *            the encoding's name currently in use
     */
    public void setEncoding(final String encoding) {
        _encoding = encoding;
    }

    /**
     * Sets XML namespace.
     * 
     * @param xmlNamespace
     *            XML namespace
     * @return this reader's instance
     */
    @Override
    public AbstractSaxReader setXmlNamespace(String xmlNamespace) {
        _xmlNamespace = xmlNamespace;
        return this;
    }

    @Override
    public AbstractSaxReader setXmlNamespacePrefix(String xmlNamespacePrefix) {
        _xmlNamespacePrefix = xmlNamespacePrefix;
        return this;
    }

    @Override
    public String getXmlNamespace() {
        return _xmlNamespace;
    }

    @Override
    public String getXmlNamespacePrefix() {
        return _xmlNamespacePrefix;
    }

    @Override
    public void startDocument() throws SAXException {
        // In this mode it returns before the handler check and emits nothing.
        if (isNoDocumentHandling()) {
            return;
        }
        if (null == _contentHandler) {
            throw new SAXException(Messages.getMessage(
                    "AbstractSaxReader.ContentHandlerNotProvided"));
        }
        _contentHandler.startDocument();
        // The prefix mapping is sent only when a prefix is set, right after startDocument so it
        // covers every element.
        if (_xmlNamespacePrefix != null) {
            _contentHandler.startPrefixMapping(_xmlNamespacePrefix,
                    _xmlNamespace);
        }
        this._xpathLocation.clear();
    }

    @Override
    public void endDocument() throws SAXException {
        if (isNoDocumentHandling()) {
            return;
        }
        // Ends the mapping before endDocument, mirroring the order used in startDocument.
        if (_xmlNamespacePrefix != null) {
            _contentHandler.endPrefixMapping(_xmlNamespacePrefix);
        }
        _contentHandler.endDocument();
    }

    @Override
    public void startElement(final String localName) throws SAXException {
        startElement(localName, EMPTY_ATTR);
    }

    public void startElement(final String localName, final Attributes attrs)
            throws SAXException {
        // SAX expects an empty string, not null, for an element with no namespace.
        startElement(_xmlNamespace == null ? "" : _xmlNamespace, localName,
                getPrefixedName(localName), attrs);
    }

    @Override
    public void endElement(String localName) throws SAXException {
        endElement(_xmlNamespace == null ? "" : _xmlNamespace, localName,
                getPrefixedName(localName));
    }

    @Override
    public void startElement(final String uri, final String localName,
            final String qName, final Attributes atts) throws SAXException {
        // The path is pushed before the emit check, so the root element is already at depth 1 when
        // tested.
        this._xpathLocation.startElement(localName);
        if (isEmitStartAndEndElement()) {
            this._contentHandler.startElement(uri, localName, qName, atts);
            if (_log.isDebugEnabled()) {
                _log.debug(new StringBuilder().append("Started ")
                        .append(this._xpathLocation).toString());
            }
        }
    }

    @Override
    public void endElement(final String uri, final String localName,
            final String qName) throws SAXException {
        // The emit check runs before the pop, so the element is tested at the same depth as at its
        // start and start and end events stay paired.
        if (isEmitStartAndEndElement()) {
            this._contentHandler.endElement(uri, localName, qName);
            if (_log.isDebugEnabled()) {
                _log.debug(new StringBuilder().append("Ended ")
                        .append(this._xpathLocation).toString());
            }
        }
        this._xpathLocation.endElement();
    }

    /**
     * Emits an empty element carrying xsi:nil="true", e.g. an element "price" with no content.
     */
    public void emitNilElement(final String localName) throws SAXException {
        startElement(localName, getNilAttributes());
        endElement(localName);
    }

    public Attributes getNilAttributes() {
        AttributesImpl attrs = new AttributesImpl();
        // Adds xsi:nil="true".
        attrs.addAttribute(XSI_NIL_ATTRIBUTE_QNAME.getNamespaceURI(),
                XSI_NIL_ATTRIBUTE_QNAME.getLocalPart(),
                "xsi:nil", "NMTOKEN", "true");
        return attrs;
    }

    public boolean isEmitStartAndEndElement() {
        // Example: with root events off, the root sits at depth 1 and is suppressed, while its
        // child at depth 2 is emitted.
        if (this._noRootElementEvents && this._xpathLocation.size() <= 1) {
            return false;
        }
        return true;
    }

    @Override
    public void characters(final String localName, final String value)
            throws SAXException {
        // Sent straight to the handler with no depth or document-mode check; localName only
        // appears in the debug log, and value must be non-null.
        this._contentHandler.characters(value.toCharArray(), 0, value.length());

        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder().append("Value ").append(value)
                    .append(" set for ").append(localName).toString());
        }
    }

    private String getPrefixedName(final String localName) {
        // Example: prefix "ns" and local name "item" give "ns:item"; with no prefix the local name
        // is used as is.
        return _xmlNamespacePrefix == null ? localName : new StringBuilder(
                _xmlNamespacePrefix).append(":").append(localName).toString();
    }

    @Override
    public boolean isNoDocumentHandling() {
        return _noDocumentHandling;
    }

    @Override
    public void setNoDocumentHandling(final boolean noDocumentHandling) {
        this._noDocumentHandling = noDocumentHandling;
    }

    @Override
    public boolean isNoRootElementEvents() {
        return _noRootElementEvents;
    }

    @Override
    public void setNoRootElementEvents(final boolean noRootElementEvents) {
        this._noRootElementEvents = noRootElementEvents;
    }
}
