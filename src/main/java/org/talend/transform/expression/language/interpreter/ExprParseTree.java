package org.talend.transform.expression.language.interpreter;

import java.io.Serializable;

import org.talend.transform.expression.language.Node;

/**
 * A parsed expression, as cached per location and expression property.
 */
public class ExprParseTree implements Serializable {

    /**
     * Serializing only works when the whole Node graph under the root is serializable too.
     */
    private static final long serialVersionUID = 1L;

    private final Node _root;

    public ExprParseTree(Node root) {
        _root = root;
    }

    public Node getRoot() {
        return _root;
    }
}
