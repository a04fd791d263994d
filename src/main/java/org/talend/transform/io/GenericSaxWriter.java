package org.talend.transform.io;

import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;
import java.util.Stack;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.io.utils.ContextUtils;
import org.talend.transform.io.utils.NullOutputStream;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class GenericSaxWriter extends DefaultHandler {
    private final IOConfig _ioConfig;
    private final IOConfigCacheProvider _cacheProvider;
    private final ClassLoader _factoryCl;
    private final Map<String, Object> _executionProperties;
    public static final String DYNAMIC_OUTPUT_URL_ATTRIBUTE = "__osdt__mapelem_expr_url";

    private final Stack<String> _elements = new Stack<>();

    public GenericSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
        this._ioConfig = ioConfig;
        this._cacheProvider = cacheProvider;
        this._factoryCl = factoryCl;
        this._executionProperties = executionProperties;
        // A sentinel root so that element paths start with "out$", e.g. "out$/root/item"; peek
        // never sees an empty stack.
        this._elements.push(IOConfigUtils.OUTPUT_PATH_ROOT);
    }

    public SaxWriter getSaxWriter(String elemPath, ElementIOConfig elemIOConfig, Map<String, Object> props,
            Result result) {
        SaxWriterFactory factory = IOConfigUtils.getWriterFactory(elemIOConfig, _factoryCl);
        Schema schema = _cacheProvider.getSchema(elemPath, elemIOConfig);
        RepConfiguration writerConfig = _cacheProvider.getConfiguration(elemPath, elemIOConfig);
        SaxWriter writer = factory.getWriter(writerConfig, schema, props, result);
        writer.setErrorHandler(new StatusSaxWriterErrorHandler());
        return writer;
    }

    public Map<String, Object> getExecutionProperties() {
        return _executionProperties;
    }

    public IOConfig getIOConfig() {
        return _ioConfig;
    }

    /**
     * Returns the interpolated value of DYNAMIC_OUTPUT_URL_ATTRIBUTE, or null
     * if the attribute is not defined.
     *
     * @param attributes current element attributes
     * @return interpolated output path or null
     */
    private String getDynamicOutputPath(Attributes attributes) {
        if (attributes == null) {
            return null;
        }
        String evaluatedValue = attributes.getValue(DYNAMIC_OUTPUT_URL_ATTRIBUTE);
        if (evaluatedValue == null) {
            return null;
        }
        return ContextUtils.interpolate(evaluatedValue, _executionProperties);
    }

    /**
     * If current Writer targets a non usable StreamResult gets or creates the required writer for the given path or the
     * given result instead
     * 
     * @param elemPath path from XSL to current element
     * @param elemIOConfig relevant configuration element for current path
     * @param attributes current element attributes
     * @return writer instance, the current writer if it can be used
     * @throws SAXException if a parsing exception occurs
     */
    public SaxWriter getOrCreateWriter(SaxWriter currentWriter, Result result, String elemPath,
            ElementIOConfig elemIOConfig, Attributes attributes) throws SAXException {
        // Check if current Writer targets a non usable StreamResult...
        String dynamicOutputPath = getDynamicOutputPath(attributes);
        // A non-empty dynamic URL only redirects output when the given result has no usable
        // stream, writer or system id.
        if (dynamicOutputPath != null && !dynamicOutputPath.isEmpty() && !isUsableStreamResult(result)) {
            // close current writer
            if (currentWriter != null) {
                // The current writer's document is ended before switching, so each dynamic target
                // gets a complete document.
                currentWriter.endDocument();
            }
            // if yes, writes to path
            return getSaxWriter(elemPath, elemIOConfig, new StreamResult(getFileURI(dynamicOutputPath)));
        }

        // ... else use current writer
        if (currentWriter != null) {
            return currentWriter;
        }

        // ... else use target result
        return getSaxWriter(elemPath, elemIOConfig, result);
    }

    private SaxWriter getSaxWriter(String elemPath, ElementIOConfig elemIOConfig, Result result) throws SAXException {
		if (result == null) {


			// With no result target, output is discarded through a DummyWriter, and no
			// startDocument is sent to it.
			return new DummyWriter();
		}


		SaxWriter writer = getSaxWriter(elemPath, elemIOConfig, getExecutionProperties(), result);
		// The new writer's document is started here, so callers must not call startDocument on it
		// again.
		writer.startDocument();
		return writer;
	}

    private boolean isUsableStreamResult(Result result) {
        if (!(result instanceof StreamResult)) {
            return false;
        }

        OutputStream os = ((StreamResult) result).getOutputStream();
        // A NullOutputStream counts as no output stream, which allows a dynamic URL to replace it.
        if (os != null && !(os instanceof NullOutputStream)) {
            return true;
        }

        Writer w = ((StreamResult) result).getWriter();
        if (w != null) {
            return true;
        }

        if (((StreamResult) result).getSystemId() != null) {
            return true;
        }

        return false;
    }

    private String getFileURI(String path) {
        try {
            // Is the string already a URI ?
            URI uri = URI.create(path);
            // A single-letter scheme is treated as a Windows drive letter such as "C:", so the
            // string is converted to a file URI.
            if (uri.getScheme() == null || uri.getScheme().length() == 1) {
                // Else must be fixed
                Path filePath = FileSystems.getDefault().getPath(path);
                return filePath.toUri().toString();
            }
        } catch (IllegalArgumentException e) {
            // invalid URI or path, returns path as is.
        }

        // Strings that already have a real scheme, and strings that are not valid URIs, are
        // returned unchanged.
        return path;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        String elemPath = getElementPath(uri, localName, qName);
        // Push and pop must stay balanced with the element events, otherwise later paths are built
        // on the wrong parent.
        _elements.push(elemPath);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        _elements.pop();
        super.endElement(uri, localName, qName);
    }

    // Get an XSL match path: local name for rep namespaced elements,
    // qualified name otherwise
    private String getElementPath(String uri, String localName, String qName) {
        // Elements in the rep namespace are matched by local name, all others by qualified name
        // including the prefix.
        if (uri != null && uri.startsWith("urn:oaklandsw:rep:")) {
            return _elements.peek() + "/" + localName;
        }
        return _elements.peek() + "/" + qName;
    }

    public String getElementPath() {
        return _elements.isEmpty() ? null : _elements.peek();
    }

}
