package org.talend.transform.io.json.model;

import java.util.List;

/**
 * A union that is not an optional: the JSON value is the value of one alternative, read into an
 * element named after that alternative.
 */
public class JsonChoiceModel extends JsonModel<Object> {

    private final List<JsonModel<?>> _alternatives;

    /**
     * @param alternatives the models of the alternatives other than null, in schema order
     */
    public JsonChoiceModel(String saxName, String jsonName, String avroloc, List<JsonModel<?>> alternatives) {
        // With Object.class, isKindOf is true for any non-null value; picking the alternative is
        // left to the visitor.
        super(Object.class, saxName, jsonName, avroloc);
        // The list is kept as given, not copied.
        _alternatives = alternatives;
    }

    public List<JsonModel<?>> getAlternatives() {
        return _alternatives;
    }

    /**
     * @return true when an alternative has an isPresent expression
     */
    public boolean hasIsPresentExprs() {
        // Null is not an alternative here; a union with null is marked by isNullable.
        for (JsonModel<?> alternative : _alternatives) {
            if (alternative.hasIsPresentExpr()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void accept(JsonModelVisitor visitor, Object jsValue) {
        visitor.visitChoice(this, jsValue);
    }
}
