package org.talend.transform.io.json.input;

import org.talend.transform.io.json.model.JsonChoiceModel;
import org.talend.transform.io.json.model.JsonModel;

/**
 * Chooses the alternative of a choice that a JSON value belongs to.
 */
public interface JsonMatcher {

    /**
     * @return the model of the alternative, or null when none fits
     */
    JsonModel<?> match(JsonChoiceModel choice, Object jsValue);
}
