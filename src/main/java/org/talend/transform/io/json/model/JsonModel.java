package org.talend.transform.io.json.model;

/**
 * The shape a JSON value must have at one place of the schema, and the SAX element it is read
 * into. Models are built once per schema and shared by every parse, so they never change after
 * they are built.
 *
 * @param <V> the class of the JSON values (as org.json reads them) this model accepts
 */
public abstract class JsonModel<V> {

    private final Class<V> _valueClass;
    private final String _saxName;
    private final String _jsonName;
    private final String _avroloc;
    /**
     * These fields are set after construction by the setters below, so a model must be complete
     * before it is shared.
     */
    private String _isPresentExpr;
    private String _utilExpr;
    private boolean _isNullable;
    private boolean _isMandatory;
    private boolean _isInvisible;

    /**
     * @param saxName the name of the element the value is read into
     * @param jsonName the name of the member holding the value in its JSON object (null outside
     *            an object)
     * @param avroloc the location of the schema node, as AvroLocationBuilder.get() gives it
     */
    protected JsonModel(Class<V> valueClass, String saxName, String jsonName, String avroloc) {
        _valueClass = valueClass;
        _saxName = saxName;
        // getMember calls equals on the JSON name, so a member of an object must have one.
        _jsonName = jsonName;
        _avroloc = avroloc;
    }

    /**
     * Calls the visitor's method for this kind of model.
     */
    public abstract void accept(JsonModelVisitor visitor, Object jsValue);

    /**
     * @return true when the JSON value is of the kind this model reads (its content is not checked)
     */
    public boolean isKindOf(Object jsValue) {
        // isInstance is false for Java null, so null is never of any kind.
        return _valueClass.isInstance(jsValue);
    }

    public String getSaxName() {
        return _saxName;
    }

    public String getJsonName() {
        return _jsonName;
    }

    public String getAvroloc() {
        return _avroloc;
    }

    public String getIsPresentExprAsText() {
        return _isPresentExpr;
    }

    public boolean hasIsPresentExpr() {
        return _isPresentExpr != null;
    }

    public String getUtilExprAsText() {
        return _utilExpr;
    }

    public boolean hasUtilExpr() {
        return _utilExpr != null;
    }

    /**
     * Each setter returns this, so a model can be set up in one chained expression; null leaves an
     * expression unset.
     */
    public JsonModel<V> setExpressions(String isPresentExpr, String utilExpr) {
        _isPresentExpr = isPresentExpr;
        _utilExpr = utilExpr;
        return this;
    }

    /**
     * @return true when the schema allows a JSON null here (an optional or a union with null)
     */
    public boolean isNullable() {
        return _isNullable;
    }

    public JsonModel<V> setNullable(boolean isNullable) {
        _isNullable = isNullable;
        return this;
    }

    /**
     * @return true when the member must be in its JSON object
     */
    public boolean isMandatory() {
        return _isMandatory;
    }

    /**
     * @return true when the value has no element of its own: its content goes into the parent's
     *         element
     */
    public boolean isInvisible() {
        return _isInvisible;
    }

    /**
     * Sets what the record field holding the value says of it.
     */
    public JsonModel<V> setMember(boolean isMandatory, boolean isInvisible) {
        // Both flags come from the same record field, so they are set together.
        _isMandatory = isMandatory;
        _isInvisible = isInvisible;
        return this;
    }
}
