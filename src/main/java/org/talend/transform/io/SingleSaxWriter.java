/*
 * Streams SAX events into a single delegate SaxWriter that is built for one element path taken
 * from the checked IOConfig. The constructor resolves that path and its ElementIOConfig and
 * creates a first writer. Each overridden event then goes to the current writer, and document and
 * element events also go to the GenericSaxWriter base. When an element opens at the configured
 * path, the delegate may be swapped through getOrCreateWriter using that element's attributes.
 */
package org.talend.transform.io;

import java.util.Map;

import javax.xml.transform.Result;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigChecker;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SingleSaxWriter extends GenericSaxWriter {

	private final String			_elemPath;
	private final ElementIOConfig	_elemIOConfig;
	private final Result			_result;
	/**
	 * Not final because startElement may replace it when the configured element opens.
	 */
	private SaxWriter				_writer;

	public SingleSaxWriter(
			IOConfig ioConfig,
			Map<String, Object> executionProperties,
			IOConfigCacheProvider cacheProvider,
			ClassLoader factoryCl,
			Result result) {

		super(ioConfig, executionProperties, cacheProvider, factoryCl);
		IOConfigChecker.check(ioConfig);
		
		Map.Entry<String, ElementIOConfig> entry = IOConfigUtils.getElemIOConfigEntry(getIOConfig());
		_elemPath = entry.getKey();
		_elemIOConfig = entry.getValue();
		_result = result;
		_writer = getSaxWriter(_elemPath, _elemIOConfig, executionProperties, result);
	}

	@Override 
	public void characters(char[] ch, int start, int length) throws SAXException {
		_writer.characters(ch, start, length);
	}

	@Override 
	public void endDocument() throws SAXException {
		// The delegate finishes before the base, the reverse of startDocument, where the base
		// starts first.
		_writer.endDocument();
		super.endDocument();
	}

	@Override 
	public void endElement(String uri, String localName, String qName) throws SAXException {
		_writer.endElement(uri, localName, qName);
		super.endElement(uri, localName, qName);
	}

	@Override 
	public void startDocument() throws SAXException {
		super.startDocument();
		_writer.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// The base sees the element first, so getElementPath is read after it has handled this
		// start tag.
		super.startElement(uri, localName, qName, attributes);
		
		if (_elemPath.equals(getElementPath())) {
			_writer = getOrCreateWriter(_writer, _result, _elemPath, _elemIOConfig, attributes);
		}

		_writer.startElement(uri, localName, qName, attributes);
	}

	@Override 
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		_writer.startPrefixMapping(prefix, uri);
	}

	@Override 
	public void endPrefixMapping(String prefix) throws SAXException {
		_writer.endPrefixMapping(prefix);
	}

	
}
