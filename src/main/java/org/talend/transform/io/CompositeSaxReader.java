package org.talend.transform.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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
 * Reads the inputs of an IO config with several element configs as one document, in the order of
 * the config.
 * <p>
 * The document's root element is the first step of the element paths ({@code in$/root/orders}
 * and {@code in$/root/customers} give {@code root}), opened once around the inputs that share it.
 * Each input's reader sends no document events; its record element path is taken from that root,
 * so its own root element (the first step of that path, e.g. {@code root/orders/order}) is left
 * out when the path has parent elements. With these configs the document is
 * {@code <root><orders><order/>...</orders><customers>...</customers></root>}.
 */
public class CompositeSaxReader implements SourceXMLReader {

    /**
     * Kept in config order. Inputs are parsed in this order, and only neighbouring inputs with the
     * same first step share one root element.
     */
    private final Map<String, SaxReader> _readers = new LinkedHashMap<>();

    private final Map<String, Source> _sources;

    private final Map<String, Boolean> _features = new HashMap<>();

    private final Map<String, Object> _properties = new HashMap<>();

    private ContentHandler _contentHandler;

    private ErrorHandler _errorHandler;

    private EntityResolver _entityResolver;

    private DTDHandler _dtdHandler;

    /**
     * Reads each input from its element config's url, or from an empty source when it has none.
     */
    public CompositeSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
        this(ioConfig, executionProperties, cacheProvider, factoryCl,
                IOConfigUtils.getSources(ioConfig, executionProperties));
    }

    /**
     * @param sources the sources by element path, with or without the {@code in$} prefix; an input
     *            without one reads an empty source
     */
    public CompositeSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader factoryCl, Map<String, Source> sources) {
        IOConfigChecker.check(ioConfig);
        // Sources are looked up by each reader's element path key in parse. An input with no entry
        // is still parsed, on a dummy source.
        _sources = IOConfigUtils.getSourcesForConfig(ioConfig, sources);
        for (Entry<String, ElementIOConfig> entry : ioConfig.getElementIOConfigs().entrySet()) {
            SaxReader reader = SingleSaxReader.createReader(entry.getKey(), entry.getValue(),
                    executionProperties, cacheProvider, factoryCl);
            // The composite sends startDocument and endDocument once around all inputs, so the
            // readers must not send them.
            reader.setNoDocumentHandling(true);
            // A record path with parent elements, such as root/orders/order (three steps), has its
            // root opened by parse, so the reader skips it. A one-step path like order keeps its
            // own root events.
            reader.setNoRootElementEvents(steps(entry.getValue().getRecordElementPath()).size() > 1);
            _readers.put(entry.getKey(), reader);
        }
    }

    /**
     * @return the names of a path, without empty ones and without the {@code in$} prefix
     */
    private static List<String> steps(String path) {
        List<String> steps = new ArrayList<>();
        if (path != null) {
            if (path.startsWith(IOConfigUtils.INPUT_PATH_ROOT)) {
                path = path.substring(IOConfigUtils.INPUT_PATH_ROOT.length());
            }
            // Empty and blank steps are dropped, and the others are kept untrimmed: "in$//root/
            // orders" gives [root, " orders"].
            for (String step : path.split("/")) {
                if (!step.trim().isEmpty()) {
                    steps.add(step);
                }
            }
        }
        return steps;
    }

    @Override
    public void parse() throws IOException, SAXException {
        // The content handler must be set before parsing, because it is called directly here.
        _contentHandler.startDocument();
        String root = null;
        for (Entry<String, SaxReader> entry : _readers.entrySet()) {
            List<String> steps = steps(entry.getKey());
            // A path with no steps gives no root. The open root is closed and that reader's events
            // go straight under the document.
            String inputRoot = steps.isEmpty() ? null : steps.get(0);
            // Roots change only between neighbours: paths a/x, b/y, a/z give
            // <a>…</a><b>…</b><a>…</a>, so a is opened twice.
            if (root != null && !root.equals(inputRoot)) {
                _contentHandler.endElement("", root, root);
            }
            if (inputRoot != null && !inputRoot.equals(root)) {
                _contentHandler.startElement("", inputRoot, inputRoot, AbstractSaxReader.EMPTY_ATTR);
            }
            root = inputRoot;
            SaxReader reader = entry.getValue();
            // Handlers, features and properties are passed to each reader just before it parses,
            // so values set after construction still apply.
            reader.setContentHandler(_contentHandler);
            reader.setErrorHandler(_errorHandler);
            reader.setEntityResolver(_entityResolver);
            reader.setDTDHandler(_dtdHandler);
            for (Entry<String, Boolean> feature : _features.entrySet()) {
                reader.setFeature(feature.getKey(), feature.getValue());
            }
            for (Entry<String, Object> property : _properties.entrySet()) {
                reader.setProperty(property.getKey(), property.getValue());
            }
            Source source = _sources.get(entry.getKey());
            reader.parse(source != null ? source : SourceUtils.getDummySource());
        }
        // Closes the root left open by the last input, if that input had one.
        if (root != null) {
            _contentHandler.endElement("", root, root);
        }
        _contentHandler.endDocument();
    }

    /**
     * Reads the inputs as {@link #parse()} does; the input source is not used.
     */
    @Override
    public void parse(InputSource input) throws IOException, SAXException {
        // The argument is ignored; inputs come from the sources given at construction.
        parse();
    }

    @Override
    public void parse(String systemId) throws IOException, SAXException {
        // The system id is ignored, as in parse(InputSource).
        parse();
    }

    @Override
    public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        // An unset feature reads as false, and no feature name is rejected.
        return Boolean.TRUE.equals(_features.get(name));
    }

    @Override
    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
        _features.put(name, value);
    }

    @Override
    public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        // An unset property returns null instead of throwing SAXNotRecognizedException.
        return _properties.get(name);
    }

    @Override
    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
        _properties.put(name, value);
    }

    @Override
    public void setEntityResolver(EntityResolver resolver) {
        _entityResolver = resolver;
    }

    @Override
    public EntityResolver getEntityResolver() {
        return _entityResolver;
    }

    @Override
    public void setDTDHandler(DTDHandler handler) {
        _dtdHandler = handler;
    }

    @Override
    public DTDHandler getDTDHandler() {
        return _dtdHandler;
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
    public void setErrorHandler(ErrorHandler handler) {
        _errorHandler = handler;
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return _errorHandler;
    }
}
