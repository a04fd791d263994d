package org.talend.transform.io;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

import javax.xml.transform.Result;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigChecker;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Writes the outputs of an IO config with several element configs: the events of the element at
 * each element path (e.g. {@code out$/root/orders}), that element included, go to the writer of
 * that output; events outside those elements are dropped. Each output's writer starts its
 * document with this document and ends it with this document, unless a dynamic url attribute on
 * its element switches it to another target.
 */
public class CompositeSaxWriter extends GenericSaxWriter {

    private final Map<String, ElementIOConfig> _elemIOConfigs;

    private final Map<String, Result> _results;

    /**
     * Kept in config order, holding each output's current writer; endDocument ends them in this
     * order.
     */
    private final Map<String, SaxWriter> _writers = new LinkedHashMap<>();

    /**
     * The writers of the configured elements open now, the innermost on top.
     */
    private final Stack<SaxWriter> _targets = new Stack<>();

    /**
     * Outputs with no url write to nothing.
     */
    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
        this(IOConfigUtils.getResults(ioConfig, executionProperties), ioConfig, executionProperties, cacheProvider,
                factoryCl);
    }

    /**
     * @param result the result of the outputs that have no url
     */
    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader factoryCl, Result result) {
        this(IOConfigUtils.getResults(ioConfig, result, executionProperties), ioConfig, executionProperties,
                cacheProvider, factoryCl);
    }

    /**
     * @param results the results by element path, with or without the {@code out$} prefix; an output
     *            without one writes to its url, else to the result given for a parent path, else
     *            to nothing
     */
    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader factoryCl, Map<String, Result> results) {
        this(IOConfigUtils.getResults(ioConfig, results, executionProperties), ioConfig, executionProperties,
                cacheProvider, factoryCl);
    }

    private CompositeSaxWriter(Map<String, Result> results, IOConfig ioConfig,
            Map<String, Object> executionProperties, IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
        super(ioConfig, executionProperties, cacheProvider, factoryCl);
        IOConfigChecker.check(ioConfig);
        _elemIOConfigs = ioConfig.getElementIOConfigs();
        _results = results;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        for (Entry<String, ElementIOConfig> entry : _elemIOConfigs.entrySet()) {
            // Every output gets its writer here, with no attributes so no dynamic url applies. An
            // output whose element never occurs therefore still gets a started and ended document,
            // or a DummyWriter when it has no result.
            _writers.put(entry.getKey(), getOrCreateWriter(null, _results.get(entry.getKey()), entry.getKey(),
                    entry.getValue(), null));
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Read after super.startElement, so the path includes this element, e.g. out$/root/orders.
        String elemPath = getElementPath();
        if (_writers.containsKey(elemPath)) {
            // With a dynamic url, the stored writer's document is ended and the writer replaced.
            // The map keeps only the newest writer, which endDocument ends later.
            SaxWriter writer = getOrCreateWriter(_writers.get(elemPath), _results.get(elemPath), elemPath,
                    _elemIOConfigs.get(elemPath), attributes);
            _writers.put(elemPath, writer);
            _targets.push(writer);
        }
        // Events go only to the innermost configured element's writer, so a configured element
        // nested in another is left out of the outer output.
        if (!_targets.isEmpty()) {
            _targets.peek().startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Forwarded before the pop so the configured element's own end tag reaches its writer. The
        // path is read before super.endElement pops it.
        if (!_targets.isEmpty()) {
            _targets.peek().endElement(uri, localName, qName);
        }
        if (_writers.containsKey(getElementPath())) {
            _targets.pop();
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text outside every configured element is dropped. Ignorable whitespace and processing
        // instructions fall to the DefaultHandler no-ops.
        if (!_targets.isEmpty()) {
            _targets.peek().characters(ch, start, length);
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        if (!_targets.isEmpty()) {
            _targets.peek().startPrefixMapping(prefix, uri);
        }
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        if (!_targets.isEmpty()) {
            _targets.peek().endPrefixMapping(prefix);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // This includes writers of outputs whose element never occurred, and DummyWriters, whose
        // endDocument does nothing.
        for (SaxWriter writer : _writers.values()) {
            writer.endDocument();
        }
        super.endDocument();
    }
}
