package org.talend.transform.io.json.input;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talend.transform.io.json.model.JsonArrayModel;
import org.talend.transform.io.json.model.JsonChoiceModel;
import org.talend.transform.io.json.model.JsonModel;
import org.talend.transform.io.json.model.JsonObjectModel;
import org.talend.transform.io.json.model.JsonPrimitiveModel;

/**
 * Chooses the first alternative whose isPresent expression is true, an alternative without one
 * being present. While an alternative is tried, the operand values of the value read as that
 * alternative are kept as transient values, so its expression can refer to them; they are dropped
 * once the choice is made.
 */
public class JsonExprMatcher implements JsonMatcher {

    private final JsonExprInterpreter _interpreter;

    public JsonExprMatcher(JsonExprInterpreter interpreter) {
        _interpreter = interpreter;
    }

    @Override
    public JsonModel<?> match(JsonChoiceModel choice, Object jsValue) {
        try {
            for (JsonModel<?> alternative : choice.getAlternatives()) {
                // Transient values are not dropped between alternatives. A later alternative's
                // expression also sees the values stored while earlier ones were tried.
                storeOperandValues(alternative, jsValue);
                // An alternative without an isPresent expression is taken at once, so the
                // alternatives after it are never tried.
                if (!alternative.hasIsPresentExpr() || _interpreter.evalIsPresent(alternative)) {
                    return alternative;
                }
            }
            return null;
        } finally {
            // Runs on a match, on no match and on an expression failure. After it, expressions see
            // only the emitted values again.
            _interpreter.cleanTransientOperandValues();
        }
    }

    private void storeOperandValues(JsonModel<?> model, Object jsValue) {
        // Only objects, arrays and primitives are walked. Maps, choices, nulls and values of the
        // wrong kind store nothing.
        if (model instanceof JsonObjectModel && jsValue instanceof JSONObject) {
            for (JsonModel<?> member : ((JsonObjectModel) model).getMembers()) {
                Object memberValue = ((JSONObject) jsValue).opt(member.getJsonName());
                if (memberValue != null) {
                    storeOperandValues(member, memberValue);
                }
            }
        } else if (model instanceof JsonArrayModel && jsValue instanceof JSONArray) {
            for (Object item : (JSONArray) jsValue) {
                storeOperandValues(((JsonArrayModel) model).getItemModel(), item);
            }
        } else if (model instanceof JsonPrimitiveModel && !(jsValue instanceof JSONObject)
                && !(jsValue instanceof JSONArray) && jsValue != JSONObject.NULL) {
            JsonPrimitiveModel<?> primitive = (JsonPrimitiveModel<?>) model;
            _interpreter.storeTransientOperandValue(primitive, primitive.toSaxValue(jsValue));
        }
    }
}
