package org.talend.transform.io.json.model;

import java.util.List;

import org.json.JSONObject;

/**
 * A record: a JSON object whose members are the record's fields.
 */
public class JsonObjectModel extends JsonModel<JSONObject> {

    private final List<JsonModel<?>> _members;

    /**
     * @param members the models of the fields in schema order; the list may still be filled after
     *            this call (a recursive record shares the list of its first occurrence)
     */
    public JsonObjectModel(String saxName, String jsonName, String avroloc, List<JsonModel<?>> members) {
        super(JSONObject.class, saxName, jsonName, avroloc);
        // The list is not copied: sharing it lets a recursive record see fields added later.
        _members = members;
    }

    public List<JsonModel<?>> getMembers() {
        return _members;
    }

    /**
     * @return the model of the member of that JSON name, or null
     */
    public JsonModel<?> getMember(String jsonName) {
        // Linear search in schema order, the first match wins; every member needs a non-null JSON
        // name, as equals is called on it.
        for (JsonModel<?> member : _members) {
            if (member.getJsonName().equals(jsonName)) {
                return member;
            }
        }
        return null;
    }

    @Override
    public void accept(JsonModelVisitor visitor, Object jsValue) {
        visitor.visitObject(this, jsValue);
    }
}
