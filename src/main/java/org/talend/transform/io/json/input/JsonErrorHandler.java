package org.talend.transform.io.json.input;

import org.json.JSONObject;
import org.talend.transform.io.json.model.JsonChoiceModel;
import org.talend.transform.io.json.model.JsonModel;
import org.talend.transform.io.json.model.JsonObjectModel;

/**
 * Receives what the JSON values walked do not fit in their models.
 */
public interface JsonErrorHandler {

    /**
     * The value is not of the model's kind (an object for a primitive, a string for a record...).
     */
    void valueDoesNotMatchObject(JsonModel<?> model, Object jsValue);

    /**
     * Reported only when the configuration asks for matching. The member is the name expected in
     * the JSON.
     */
    void mandatoryMemberNotFound(JsonObjectModel model, JSONObject jsObject, String member);

    /**
     * The member is the key found in the JSON, which matches none of the model's members.
     */
    void unknownMemberFound(JsonObjectModel model, JSONObject jsObject, String member);

    void valueDoesNotMatchAnyAlternative(JsonChoiceModel model, Object jsValue);
}
