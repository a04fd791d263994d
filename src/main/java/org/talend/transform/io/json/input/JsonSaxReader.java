/*
 * Turns a JSON source into SAX events. parse opens a character reader and an iterator over the
 * top-level JSON values, then hands each value and the configured root model to an emitter. The
 * emitter calls back into this same object in five roles: event producer, expression interpreter,
 * matcher factory, expression context and error handler. Checked SAXExceptions raised inside those
 * callbacks are wrapped in JsonSaxReaderException and unwrapped again at the top of parse. Operand
 * values recorded during emission feed expression evaluation, and error reports read their
 * location from the reader and iterator that parse creates.
 */
package org.talend.transform.io.json.input;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.Source;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.expression.language.interpreter.AvroExprException;
import org.talend.transform.io.AbstractExprSaxReader;
import org.talend.transform.io.ExprReaderContext;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.io.json.model.JsonChoiceModel;
import org.talend.transform.io.json.model.JsonModel;
import org.talend.transform.io.json.model.JsonObjectModel;
import org.talend.transform.io.json.model.JsonPrimitiveModel;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talend.transform.schema.SchemaExpressionConstants;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads JSON input and produces SAX events through a set of collaborators.
 */
public class JsonSaxReader extends AbstractExprSaxReader
        implements JsonProducer, JsonExprInterpreter, JsonMatcherFactory, ExprReaderContext, JsonErrorHandler {

    private static final Logger _log = LoggerFactory.getLogger(JsonSaxReader.class);

    private final JsonReaderConfig _config;
    private JsonCharReader _charReader;
    private JsonIterator _iterator;
    private final JsonEmitter _emitter;
    private JsonSaxErrorHandler _saxErrorHandler;
    /**
     * Operand values emitted so far for the current top-level value, keyed by avroloc; insertion
     * order is kept and the map is cleared before each new value.
     */
    private final Map<String, Object> _emittedOperandValues = new LinkedHashMap<>();
    /**
     * Null unless a transient value has been stored; while set, it holds the emitted values plus
     * transient ones and replaces them in getOperandValues.
     */
    private Map<String, Object> _transientOperandValues;
    /**
     * getOperandOffsets hands out this same mutable instance, so every caller shares and sees its
     * contents.
     */
    private final Map<String, Object> _operandOffsets = new LinkedHashMap<>();

    public JsonSaxReader(JsonReaderConfig config) {
        this._config = config;
        // _config must be assigned before this call, because newJsonEmitter passes it to the
        // emitter; an overriding factory method also runs before any subclass field is
        // initialised.
        _emitter = newJsonEmitter(this);
    }

    @Override
    public void parse(Source input) throws IOException, SAXException {

        JsonModel<?> rootModel = _config.getRootModel();
        _log.debug(new StringBuilder("Parsing ").append(rootModel.getSaxName()).append(" started").toString());
        long startTime = System.currentTimeMillis();

        // These three are created anew on every parse call, and the location getters below
        // dereference them, so error callbacks before this point would throw a
        // NullPointerException.
        _charReader = new JsonCharReader(input, _config.getEncoding());
        _iterator = new JsonIterator(newJSONTokener(_charReader));
        _saxErrorHandler = newJsonSaxErrorHandler(this);

        startDocument();
        // Each top-level JSON value is emitted against the same root model, inside one SAX
        // document. Checked SAXExceptions cannot cross the lambda, so the inner parse wraps them,
        // and they are unwrapped here.
        try {
            _iterator.forEachRemaining(jsValue -> parse(rootModel, jsValue));
        } catch (JsonSaxReaderException e) {
            // A wrapped SAXException is rethrown as itself; any other wrapper, such as a failed
            // expression evaluation, propagates unchanged.
            if (e.getCause() instanceof SAXException) {
                throw (SAXException) e.getCause();
            }
            throw e;
        }
        // endDocument is reached only when every top-level value was emitted without an exception
        // escaping.
        endDocument();

        long endTime = System.currentTimeMillis();
        _log.debug(new StringBuilder("Parsing ").append(rootModel.getSaxName()).append(" ended. Duration ").append(endTime - startTime).append("ms").toString());
    }

    private void parse(JsonModel<?> model, Object jsValue) {
        // Each top-level value is a record of its own: it sees only its own operand values.
        _emittedOperandValues.clear();
        try {
            // Each top-level value is enclosed in its own parent start and end elements, so parent
            // elements repeat once per value in the output.
            startParentElements();
            model.accept(_emitter, jsValue);
            endParentElements();
        } catch (SAXException e) {
            throw new JsonSaxReaderException(e);
        }
    }

    /**
     * Factory method for the tokener
     *
     * @param reader source of the characters
     * @return new instance
     */
    public JSONTokener newJSONTokener(JsonCharReader reader) {
        // Public factory methods let a subclass supply a different tokener or emitter.
        return new JSONTokener(reader);
    }

    /**
     * Factory method for the emitter
     *
     * @param warningHandler receives the validation errors of the emitter
     * @return new instance
     */
    public JsonEmitter newJsonEmitter(JsonErrorHandler warningHandler) {
        return new JsonEmitter(_config, this, this, this, warningHandler);
    }

    public JsonReaderConfig getConfig() {
        return _config;
    }


    /*
     * JsonProducer
     */

    @Override
    public void produceStartNull(String saxName) {
        try {
            // A JSON null becomes an element carrying the nil attributes rather than one with
            // empty text.
            startElement(saxName, getNilAttributes());
        } catch (SAXException e) {
            throw new JsonSaxReaderException(e);
        }
    }

    @Override
    public void produceStart(String saxName) {
        try {
            startElement(saxName);
        } catch (SAXException e) {
            throw new JsonSaxReaderException(e);
        }
    }

    @Override
    public void produceEnd(String saxName) {
        try {
            endElement(saxName);
        } catch (SAXException e) {
            throw new JsonSaxReaderException(e);
        }
    }

    @Override
    public void produceValue(String saxName, Object jsValue) {
        try {
            // The element text is the value's toString, so this needs a non-null value.
            characters(saxName, jsValue.toString());
        } catch (SAXException e) {
            throw new JsonSaxReaderException(e);
        }
    }

    /*
     * JsonMatcherFactory
     */
    @Override
    public JsonMatcher getMatcher(JsonChoiceModel model) {
        // Expression-based matching is used only when the choice declares isPresent expressions;
        // otherwise the default matcher decides from the configuration alone.
        return model.hasIsPresentExprs() ? new JsonExprMatcher(this) : new JsonDefaultMatcher(_config);
    }


    /*
     * JsonExprInterpreter
     */

    @Override
    public boolean evalIsPresent(JsonModel<?> model) {
        try {
            // The expression is evaluated with this reader as its context, so it sees the operand
            // values returned by getOperandValues.
            return evaluateAsBoolean(this, model.getAvroloc(), model.getIsPresentExprAsText(), SchemaExpressionConstants.ExpressionProperty.IS_PRESENT);
        } catch (AvroExprException e) {
            throw new JsonSaxReaderException(Messages.getMessage("JsonSaxReader.exprEvalFailure", model.getIsPresentExprAsText(), model.getAvroloc()), e);
        }
    }

    @Override
    public void evalUtilExpression(JsonModel<?> model) {
        try {
            evaluate(this, model.getAvroloc(), model.getUtilExprAsText(), SchemaExpressionConstants.ExpressionProperty.UTIL);
        } catch (AvroExprException e) {
            throw new JsonSaxReaderException(Messages.getMessage("JsonSaxReader.exprEvalFailure", model.getUtilExprAsText(), model.getAvroloc()), e);
        }
    }

    @Override
    public void storeEmittedOperandValue(JsonPrimitiveModel<?> model, String saxValue) {
        // Only operand models are recorded; a second value at the same avroloc overwrites the
        // first.
        if (model.isOperand()) {
            _emittedOperandValues.put(model.getAvroloc(), saxValue);
        }
    }

    @Override
    public void storeTransientOperandValue(JsonPrimitiveModel<?> model, String saxValue) {
        if (model.isOperand()) {
            // The overlay is built on first use as a copy of the emitted values, so lookups see
            // both. For example, emitted {a=1} plus transient b=2 gives {a=1, b=2}, and a
            // transient a=3 would then win over the emitted a=1.
            if (_transientOperandValues == null) {
                _transientOperandValues = new LinkedHashMap<>();
                _transientOperandValues.putAll(_emittedOperandValues);
            }
            _transientOperandValues.put(model.getAvroloc(), saxValue);
        }
    }

    /*
     * ExprReaderContext
     */

    @Override
    public void cleanTransientOperandValues() {
        // Dropping the overlay makes getOperandValues fall back to the emitted values alone.
        _transientOperandValues = null;
    }

    @Override
    public Map<String, Object> getOperandOffsets() {
        return _operandOffsets;
    }

    @Override
    public Map<String, Object> getOperandValues() {
        return _transientOperandValues == null ? _emittedOperandValues : _transientOperandValues;
    }

    @Override
    public ParseTreeCache getParseTreeCache() {
        return _config.getParseTreeCache();
    }

    /*
     * JsonErrorHandler
     */

    @Override
    public void valueDoesNotMatchObject(JsonModel<?> model, Object jsValue) {
        // Each report carries the current public id, system id, line and column of the input.
        getSaxErrorHandler().valueDoesNotMatchObject(model.getAvroloc(), JsonConverter.toString(jsValue), getPublicId(), getSystemId(), getLine(), getColumn());
    }

    @Override
    public void mandatoryMemberNotFound(JsonObjectModel model, JSONObject jsObject, String member) {
        getSaxErrorHandler().mandatoryMemberNotFound(model.getAvroloc(), member, getPublicId(), getSystemId(), getLine(), getColumn());
    }

    @Override
    public void unknownMemberFound(JsonObjectModel model, JSONObject jsObject, String member) {
        getSaxErrorHandler().unknownMemberFound(model.getAvroloc(), member, getPublicId(), getSystemId(), getLine(), getColumn());
    }

    @Override
    public void valueDoesNotMatchAnyAlternative(JsonChoiceModel model, Object jsValue) {
        getSaxErrorHandler().valueDoesNotMatchAnyAlternative(model.getAvroloc(), JsonConverter.toString(jsValue), getPublicId(), getSystemId(), getLine(), getColumn());
    }

    /**
     * Anonymous class as an adapter reporting to the error handler of this reader
     *
     * @return anonymous JsonSaxErrorHandler
     */
    public JsonSaxErrorHandler newJsonSaxErrorHandler(final JsonSaxReader jsonSaxReader) {
        // Three of the four cases are reported as warnings; only a value that does not match its
        // object is reported as an error.
        return new JsonSaxErrorHandler() {

            // mandatory member missing in input json
            @Override
            public void mandatoryMemberNotFound(String avroloc, String member, String publicId, String systemId, int line, int column) {
                warn(Messages.getMessage("JsonSaxReader.mandatoryMemberNotFound", member, avroloc), publicId, systemId, line, column); //$NON-NLS-1$
            }

            // found unknown member not in avro schema
            @Override
            public void unknownMemberFound(String avroloc, String member, String publicId, String systemId, int line, int column) {
                warn(Messages.getMessage("JsonSaxReader.unknownMemberFound", member, avroloc), publicId, systemId, line, column); //$NON-NLS-1$
            }

            // value does not match any alternative in XSD choice
            @Override
            public void valueDoesNotMatchAnyAlternative(String avroloc, String value, String publicId, String systemId, int line, int column) {
                warn(Messages.getMessage("JsonSaxReader.valueDoesNotMatchAnyAlternative", value, avroloc), publicId, systemId, line, column); //$NON-NLS-1$
            }

            // json value does not match avro schema
            @Override
            public void valueDoesNotMatchObject(String avroloc, String value, String publicId, String systemId, int line, int column) {
                error(Messages.getMessage("JsonSaxReader.objectHasIncompatibleMember", value, avroloc), publicId, systemId, line, column); //$NON-NLS-1$
            }

            // With no SAX error handler set, messages go to the log. A SAXException thrown by the
            // handler's warning is logged rather than propagated, so parsing goes on; one thrown
            // by its error stops the parse.
            public void warn(String msg, String publicId, String systemId, int line, int column) {
                try {
                    ErrorHandler eh = JsonSaxReader.this.getErrorHandler();
                    if (eh == null) {
                        _log.warn(msg);
                    } else {
                        eh.warning(new SAXParseException(msg, publicId, systemId, line, column));
                    }
                } catch (SAXException e) {
                    _log.error(msg, e);
                }
            }

            public void error(String msg, String publicId, String systemId, int line, int column) {
                try {
                    ErrorHandler eh = JsonSaxReader.this.getErrorHandler();
                    if (eh == null) {
                        _log.error(msg);
                    } else {
                        eh.error(new SAXParseException(msg, publicId, systemId, line, column));
                    }
                } catch (SAXException e) {
                    // Wrapped so that it can pass through the emitter callbacks; parse unwraps it
                    // back into the original SAXException.
                    throw new JsonSaxReaderException(e);
                }
            }
        };
    }

    public JsonSaxErrorHandler getSaxErrorHandler() {
        return _saxErrorHandler;
    }

    private String getPublicId() {
        return _charReader.getPublicId();
    }

    private String getSystemId() {
        return _charReader.getSystemId();
    }

    private int getLine() {
        // Math.toIntExact throws an ArithmeticException if the position exceeds the int range.
        return Math.toIntExact(_iterator.getLine());
    }

    private int getColumn() {
        return Math.toIntExact(_iterator.getColumn());
    }
}
