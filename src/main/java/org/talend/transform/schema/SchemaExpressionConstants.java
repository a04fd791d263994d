package org.talend.transform.schema;

/**
 * Names of the schema properties that carry expressions.
 *
 * The tree fixes no key strings for them, so the plainest ones are defined here: every key is
 * "talend.expr." followed by the expression's name.
 */
public final class SchemaExpressionConstants {

    /**
     * Every expression key starts with this prefix, including the ExpressionProperty keys such as
     * "talend.expr.isPresent".
     */
    public static final String EXPRESSION_PREFIX = "talend.expr.";

    /**
     * Expression giving the URL of the representation to read a nested element from.
     */
    public static final String EXPRESSION_IO_READ_URL_REP = EXPRESSION_PREFIX + "readUrlRep";

    /**
     * Expression giving the URL of the representation to write an element to.
     */
    public static final String EXPRESSION_IO_WRITE_URL_REP = EXPRESSION_PREFIX + "writeUrlRep";

    /**
     * Expression telling how to read a nested element.
     */
    public static final String EXPRESSION_IO_READ_NESTED = EXPRESSION_PREFIX + "readNested";

    /**
     * Expression properties that readers evaluate; their parse trees are cached per location.
     */
    public enum ExpressionProperty {
        /** boolean expression telling whether an element (a choice alternative) is present */
        IS_PRESENT("isPresent"),
        /** expression run for its side effects once the element is read */
        UTIL("util");

        private final String _exprPropKey;

        ExpressionProperty(String name) {
            // The key is built once per constant, so getExprPropKey returns the same string on
            // every call.
            _exprPropKey = EXPRESSION_PREFIX + name;
        }

        public String getExprPropKey() {
            return _exprPropKey;
        }

        public static ExpressionProperty[] getCacheableExpressionProperties() {
            // Every constant is cacheable, so a new constant is cached as soon as it is added.
            // values() returns a fresh array on each call.
            return values();
        }
    }

    private SchemaExpressionConstants() {
    }
}
