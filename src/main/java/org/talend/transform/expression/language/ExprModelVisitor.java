package org.talend.transform.expression.language;

/**
 * Visits the nodes of a parsed expression, e.g. to evaluate it.
 *
 * @param <T> the result of a visit
 */
public interface ExprModelVisitor<T> {

    /**
     * Node.accept passes the node itself. Visiting the children is up to the implementation.
     */
    T visit(Node node);
}
