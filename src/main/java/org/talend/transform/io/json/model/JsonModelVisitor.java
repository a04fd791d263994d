package org.talend.transform.io.json.model;

/**
 * Walks JSON values along their models, one method per kind of model.
 */
public interface JsonModelVisitor {

    /**
     * The value arrives as Object and unchecked; each method handles a value of the wrong kind
     * itself.
     */
    void visitObject(JsonObjectModel model, Object jsValue);

    void visitArray(JsonArrayModel model, Object jsValue);

    void visitMap(JsonMapModel model, Object jsValue);

    void visitChoice(JsonChoiceModel model, Object jsValue);

    void visitPrimitive(JsonPrimitiveModel<?> model, Object jsValue);
}
