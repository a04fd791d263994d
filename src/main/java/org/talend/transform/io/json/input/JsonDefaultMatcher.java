package org.talend.transform.io.json.input;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talend.transform.io.json.model.JsonArrayModel;
import org.talend.transform.io.json.model.JsonChoiceModel;
import org.talend.transform.io.json.model.JsonModel;
import org.talend.transform.io.json.model.JsonObjectModel;

/**
 * Chooses the first alternative whose structure the value fits: a primitive of the same JSON
 * kind; an object whose members are all members of the record (each fitting its model) and that
 * has every mandatory member; a map for any object; an array whose first items (as many as the
 * configuration validates) fit the item model. A null fits a nullable model.
 */
public class JsonDefaultMatcher implements JsonMatcher {

    private final JsonReaderConfig _config;

    public JsonDefaultMatcher(JsonReaderConfig config) {
        _config = config;
    }

    @Override
    public JsonModel<?> match(JsonChoiceModel choice, Object jsValue) {
        // Order matters because the first alternative that fits wins, even when a later one fits
        // more closely.
        for (JsonModel<?> alternative : choice.getAlternatives()) {
            if (fits(alternative, jsValue)) {
                return alternative;
            }
        }
        // Null means no alternative fits. The caller decides what to do then.
        return null;
    }

    private boolean fits(JsonModel<?> model, Object jsValue) {
        // A JSON null fits any nullable model, whatever kind the model has.
        if (jsValue == JSONObject.NULL) {
            return model.isNullable();
        }
        if (!model.isKindOf(jsValue)) {
            return false;
        }
        if (model instanceof JsonObjectModel) {
            JsonObjectModel objectModel = (JsonObjectModel) model;
            JSONObject jsObject = (JSONObject) jsValue;
            for (String key : jsObject.keySet()) {
                JsonModel<?> member = objectModel.getMember(key);
                // A single member that the record does not declare rejects the whole object.
                if (member == null || !fits(member, jsObject.get(key))) {
                    return false;
                }
            }
            for (JsonModel<?> member : objectModel.getMembers()) {
                // Every mandatory member must be present. Optional ones may be absent.
                if (member.isMandatory() && !jsObject.has(member.getJsonName())) {
                    return false;
                }
            }
        } else if (model instanceof JsonArrayModel) {
            JSONArray jsArray = (JSONArray) jsValue;
            // Only the first items are checked. With a limit of 3, a 10-item array checks items 0
            // to 2, and an empty array always fits.
            int count = Math.min(jsArray.length(), _config.getMaxValidateArrayItems());
            for (int i = 0; i < count; i++) {
                if (!fits(((JsonArrayModel) model).getItemModel(), jsArray.get(i))) {
                    return false;
                }
            }
        } else if (model instanceof JsonChoiceModel) {
            // A nested choice fits when any of its own alternatives fits.
            return match((JsonChoiceModel) model, jsValue) != null;
        }
        // Primitive and map models fit on their JSON kind alone.
        return true;
    }
}
