/*
 * Wraps the reader that a factory builds for the single element config of an IO config, so that
 * callers can drive it as a SourceXMLReader. The constructor checks the config, takes its element
 * entry and builds the reader once. parse() then chooses the source to read. Every other XMLReader
 * method (handlers, features, properties and the other parse overloads) is passed straight to that
 * inner reader, so handlers set here must be set before parsing.
 */
package org.talend.transform.io;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.transform.Source;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigChecker;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Reads the single input of an IO config with the reader its factory gives, from the given
 * source, else from the config's url, else from an empty source.
 */
public class SingleSaxReader implements SingleSourceXMLReader {

    private final IOConfig _ioConfig;

    private final Map<String, Object> _executionProperties;

    private final Source _source;

    private final SaxReader _reader;

    public SingleSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
        // A null source leaves the choice to parse(), which then reads from the config's url.
        this(ioConfig, executionProperties, cacheProvider, factoryCl, null);
    }

    public SingleSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader factoryCl, Source source) {
        // The check runs before the element entry is looked up, so a config that fails it never
        // reaches the factory.
        IOConfigChecker.check(ioConfig);
        _ioConfig = ioConfig;
        _executionProperties = executionProperties;
        _source = source;
        // The entry's key is the element path; it is the cache key for the configuration and
        // schema below.
        Entry<String, ElementIOConfig> entry = IOConfigUtils.getElemIOConfigEntry(ioConfig);
        // The reader is built once, so repeated parse() calls and all delegated settings act on
        // the same instance.
        _reader = createReader(entry.getKey(), entry.getValue(), executionProperties, cacheProvider, factoryCl);
    }

    /**
     * @return the reader of the element config, set to its record element path
     */
    static SaxReader createReader(String elemPath, ElementIOConfig elemIOConfig,
            Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
        SaxReaderFactory factory = IOConfigUtils.getReaderFactory(elemIOConfig, factoryCl);
        // The configuration and schema come from the cache provider, keyed by element path and
        // element config.
        SaxReader reader = factory.getReader(cacheProvider.getConfiguration(elemPath, elemIOConfig),
                cacheProvider.getSchema(elemPath, elemIOConfig), executionProperties);
        // With a path like "root/items/item", the reader opens root and items around each item
        // record.
        reader.setRecordElementPathToRoot(elemIOConfig.getRecordElementPath());
        return reader;
    }

    @Override
    public void parse() throws IOException, SAXException {
        // A source given to the constructor wins over the config's url.
        Source source = _source != null ? _source : IOConfigUtils.getSource(_ioConfig, _executionProperties);
        // When neither gives a source, the reader still gets a non-null empty one instead of null.
        _reader.parse(source != null ? source : SourceUtils.getDummySource());
    }

    @Override
    public void parse(InputSource input) throws IOException, SAXException {
        // These overloads skip the source choice and the config url, and pass the input straight
        // to the reader.
        _reader.parse(input);
    }

    @Override
    public void parse(String systemId) throws IOException, SAXException {
        _reader.parse(systemId);
    }

    @Override
    public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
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
    public void setContentHandler(ContentHandler handler) {
        _reader.setContentHandler(handler);
    }

    @Override
    public ContentHandler getContentHandler() {
        return _reader.getContentHandler();
    }

    @Override
    public void setErrorHandler(ErrorHandler handler) {
        _reader.setErrorHandler(handler);
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return _reader.getErrorHandler();
    }
}
