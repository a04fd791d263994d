package org.talend.transform.io.json.input;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talend.transform.io.json.model.JsonArrayModel;
import org.talend.transform.io.json.model.JsonChoiceModel;
import org.talend.transform.io.json.model.JsonMapModel;
import org.talend.transform.io.json.model.JsonModel;
import org.talend.transform.io.json.model.JsonModelVisitor;
import org.talend.transform.io.json.model.JsonObjectModel;
import org.talend.transform.io.json.model.JsonPrimitiveModel;

/**
 * Walks a JSON value along its model and produces the SAX events the writers of the schema expect:
 * <ul>
 * <li>an object: its element, then its members in schema order;</li>
 * <li>an array: one element per item named after the field (or alternative, or map value) holding
 * it; at the root or as an item of another array, one element wrapping the items;</li>
 * <li>a map: its element holding {@code <entry><key>k</key><value>...</value></entry>} per
 * member;</li>
 * <li>a choice: its element holding the element of the alternative the matcher chooses;</li>
 * <li>a primitive: its element with the value as text (an operand value is kept for the
 * expressions);</li>
 * <li>null: the element marked nil.</li>
 * </ul>
 * An invisible value has no element of its own. A JSON array given where the root model is not an
 * array gives one root element per item. The util expression of a model runs once its value is
 * read. A value of the wrong kind is reported and skipped; missing mandatory and unknown members
 * are reported when the configuration asks for matching.
 */
public class JsonEmitter implements JsonModelVisitor {

    private static final String ENTRY = "entry";
    private static final String KEY = "key";

    private final JsonReaderConfig _config;
    private final JsonProducer _producer;
    private final JsonExprInterpreter _interpreter;
    private final JsonMatcherFactory _matcherFactory;
    private final JsonErrorHandler _errorHandler;

    public JsonEmitter(JsonReaderConfig config, JsonProducer producer, JsonExprInterpreter interpreter,
            JsonMatcherFactory matcherFactory, JsonErrorHandler errorHandler) {
        _config = config;
        _producer = producer;
        _interpreter = interpreter;
        _matcherFactory = matcherFactory;
        _errorHandler = errorHandler;
    }

    @Override
    public void visitObject(JsonObjectModel model, Object jsValue) {
        // Must run before the kind check: at the root a JSON array is a list of rows, not a
        // mismatch, and a JSON null becomes a nil element instead of an error.
        if (emitRowsOrNull(model, jsValue)) {
            return;
        }
        if (!(jsValue instanceof JSONObject)) {
            _errorHandler.valueDoesNotMatchObject(model, jsValue);
            return;
        }
        JSONObject jsObject = (JSONObject) jsValue;
        start(model);
        for (JsonModel<?> member : model.getMembers()) {
            // opt gives null only for an absent key. A member holding JSON null gives
            // JSONObject.NULL, so it is visited and emitted nil rather than reported missing.
            Object memberValue = jsObject.opt(member.getJsonName());
            if (memberValue != null) {
                member.accept(this, memberValue);
            } else if (member.isMandatory() && _config.isMatching()) {
                _errorHandler.mandatoryMemberNotFound(model, jsObject, member.getJsonName());
            }
        }
        // Unknown members are reported after the members are emitted and before the element ends.
        if (_config.isMatching()) {
            for (String key : jsObject.keySet()) {
                if (model.getMember(key) == null) {
                    _errorHandler.unknownMemberFound(model, jsObject, key);
                }
            }
        }
        end(model);
    }

    @Override
    public void visitArray(JsonArrayModel model, Object jsValue) {
        // Only nulls are handled here, so an array root model takes a JSON array as its own value
        // and never splits it into rows.
        if (emitNull(model, jsValue)) {
            return;
        }
        if (!(jsValue instanceof JSONArray)) {
            _errorHandler.valueDoesNotMatchObject(model, jsValue);
            return;
        }
        // Unwrapped, the item elements go straight into the parent. Example: field "tags" holding
        // [1, 2] gives two "tags" elements and no wrapper.
        if (model.isWrapped()) {
            _producer.produceStart(model.getSaxName());
        }
        for (Object item : (JSONArray) jsValue) {
            model.getItemModel().accept(this, item);
        }
        if (model.isWrapped()) {
            _producer.produceEnd(model.getSaxName());
        }
        // The util expression runs even when the array has no element of its own.
        evalUtilExpression(model);
    }

    @Override
    public void visitMap(JsonMapModel model, Object jsValue) {
        if (emitRowsOrNull(model, jsValue)) {
            return;
        }
        if (!(jsValue instanceof JSONObject)) {
            _errorHandler.valueDoesNotMatchObject(model, jsValue);
            return;
        }
        JSONObject jsObject = (JSONObject) jsValue;
        start(model);
        // Each member gives entry, then key with the member name as text, then the value element,
        // which is named "value".
        for (String key : jsObject.keySet()) {
            _producer.produceStart(ENTRY);
            _producer.produceStart(KEY);
            _producer.produceValue(KEY, key);
            _producer.produceEnd(KEY);
            // get cannot fail here because the key comes from the object's own key set.
            model.getValueModel().accept(this, jsObject.get(key));
            _producer.produceEnd(ENTRY);
        }
        end(model);
    }

    @Override
    public void visitChoice(JsonChoiceModel model, Object jsValue) {
        if (emitRowsOrNull(model, jsValue)) {
            return;
        }
        // The matcher sees the raw value, so a value of the wrong kind for every alternative is
        // reported here rather than skipped.
        JsonModel<?> alternative = _matcherFactory.getMatcher(model).match(model, jsValue);
        if (alternative == null) {
            _errorHandler.valueDoesNotMatchAnyAlternative(model, jsValue);
            return;
        }
        start(model);
        // The chosen alternative gets the same value and emits its own element inside the choice's
        // element.
        alternative.accept(this, jsValue);
        end(model);
    }

    @Override
    public void visitPrimitive(JsonPrimitiveModel<?> model, Object jsValue) {
        if (emitRowsOrNull(model, jsValue)) {
            return;
        }
        if (jsValue instanceof JSONObject || jsValue instanceof JSONArray) {
            _errorHandler.valueDoesNotMatchObject(model, jsValue);
            return;
        }
        String saxValue = model.toSaxValue(jsValue);
        _producer.produceStart(model.getSaxName());
        _producer.produceValue(model.getSaxName(), saxValue);
        // The operand value is stored before the util expression runs, so that expression can read
        // it.
        _interpreter.storeEmittedOperandValue(model, saxValue);
        _producer.produceEnd(model.getSaxName());
        evalUtilExpression(model);
    }

    /**
     * Emits a null, or the items of an array given for the root model, which is not an array.
     *
     * @return true when the value is emitted so
     */
    private boolean emitRowsOrNull(JsonModel<?> model, Object jsValue) {
        // This compares identity, so only the root model instance is expanded. An item that is
        // itself an array is expanded the same way, because the same model is visited again.
        if (model == _config.getRootModel() && jsValue instanceof JSONArray) {
            for (Object item : (JSONArray) jsValue) {
                model.accept(this, item);
            }
            return true;
        }
        return emitNull(model, jsValue);
    }

    private boolean emitNull(JsonModel<?> model, Object jsValue) {
        if (jsValue != JSONObject.NULL) {
            return false;
        }
        // An invisible null emits nothing. It still counts as handled, and no util expression runs
        // for a null.
        if (!model.isInvisible()) {
            _producer.produceStartNull(model.getSaxName());
            _producer.produceEnd(model.getSaxName());
        }
        return true;
    }

    private void start(JsonModel<?> model) {
        // An invisible model adds no element, so its contents go straight into the parent's
        // element.
        if (!model.isInvisible()) {
            _producer.produceStart(model.getSaxName());
        }
    }

    /**
     * Ends the element of an object, a map or a choice, then runs its util expression.
     */
    private void end(JsonModel<?> model) {
        if (!model.isInvisible()) {
            _producer.produceEnd(model.getSaxName());
        }
        evalUtilExpression(model);
    }

    private void evalUtilExpression(JsonModel<?> model) {
        if (model.hasUtilExpr()) {
            _interpreter.evalUtilExpression(model);
        }
    }
}
