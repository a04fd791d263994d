package org.talend.transform.io.json.input;

import org.talend.transform.io.json.model.JsonChoiceModel;

/**
 * Gives the matcher that chooses the alternative of a choice.
 */
public interface JsonMatcherFactory {

    /**
     * Called once for each choice value that is visited.
     */
    JsonMatcher getMatcher(JsonChoiceModel model);
}
