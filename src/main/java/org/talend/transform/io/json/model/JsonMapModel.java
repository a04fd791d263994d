package org.talend.transform.io.json.model;

import org.json.JSONObject;

/**
 * A map: a JSON object whose members are the entries, read as entry elements holding a key and a
 * value element.
 */
public class JsonMapModel extends JsonModel<JSONObject> {

    /**
     * One model serves every value, as the keys are free names taken from the JSON object.
     */
    private final JsonModel<?> _valueModel;

    public JsonMapModel(String saxName, String jsonName, String avroloc, JsonModel<?> valueModel) {
        super(JSONObject.class, saxName, jsonName, avroloc);
        _valueModel = valueModel;
    }

    public JsonModel<?> getValueModel() {
        return _valueModel;
    }

    @Override
    public void accept(JsonModelVisitor visitor, Object jsValue) {
        visitor.visitMap(this, jsValue);
    }
}
