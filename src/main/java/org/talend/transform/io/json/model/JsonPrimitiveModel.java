package org.talend.transform.io.json.model;

import java.math.BigDecimal;

/**
 * A value of a primitive type (or an enum or fixed), read as the text of its element.
 *
 * @param <T> the JSON value class of the type: Boolean, Number or String
 */
public class JsonPrimitiveModel<T> extends JsonModel<T> {

    private final boolean _isOperand;

    /**
     * @param isOperand true when expressions refer to the value (it is then kept while reading)
     */
    public JsonPrimitiveModel(Class<T> valueClass, String saxName, String jsonName, String avroloc, boolean isOperand) {
        // The value class drives isKindOf: a Number model accepts Integer, Long, Double and
        // BigDecimal alike.
        super(valueClass, saxName, jsonName, avroloc);
        _isOperand = isOperand;
    }

    public boolean isOperand() {
        return _isOperand;
    }

    /**
     * @return the text of the value: a decimal number in plain notation (1e3 gives 1000), any
     *         other value as it prints
     */
    public String toSaxValue(Object jsValue) {
        // Only BigDecimal gets plain notation; a Double prints as toString does, so 1e10 gives
        // 1.0E10. The value must not be null.
        return jsValue instanceof BigDecimal ? ((BigDecimal) jsValue).toPlainString() : jsValue.toString();
    }

    @Override
    public void accept(JsonModelVisitor visitor, Object jsValue) {
        visitor.visitPrimitive(this, jsValue);
    }
}
