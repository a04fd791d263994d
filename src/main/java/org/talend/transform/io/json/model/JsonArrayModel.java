package org.talend.transform.io.json.model;

import org.json.JSONArray;

/**
 * An array. In a record field, a union alternative or a map value, each item is an element named
 * after that place and the array has no element of its own; at the root or as the item of another
 * array, one element wraps the items.
 */
public class JsonArrayModel extends JsonModel<JSONArray> {

    private final JsonModel<?> _itemModel;
    private final boolean _isWrapped;

    public JsonArrayModel(String saxName, String jsonName, String avroloc, JsonModel<?> itemModel, boolean isWrapped) {
        // isKindOf accepts any JSONArray; the items are not checked here.
        super(JSONArray.class, saxName, jsonName, avroloc);
        _itemModel = itemModel;
        // When false, the items come out as repeated elements named after the enclosing place.
        _isWrapped = isWrapped;
    }

    public JsonModel<?> getItemModel() {
        return _itemModel;
    }

    /**
     * @return true when one element wraps the items
     */
    public boolean isWrapped() {
        return _isWrapped;
    }

    @Override
    public void accept(JsonModelVisitor visitor, Object jsValue) {
        visitor.visitArray(this, jsValue);
    }
}
