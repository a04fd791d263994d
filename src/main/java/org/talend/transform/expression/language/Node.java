package org.talend.transform.expression.language;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a parsed expression: its kind, the image of its token and its children. A tree holds
 * no evaluation state, so a cached tree can be evaluated by several readers.
 */
public class Node implements Serializable {

    private static final long serialVersionUID = 1L;

    private final NodeType _type;

    private final String _image;

    /**
     * Kept in the order they are added. The interpreter relies on that order, condition before
     * branch.
     */
    private final List<Node> _children = new ArrayList<Node>();

    public Node(NodeType type, String image) {
        _type = type;
        _image = image;
    }

    public NodeType getType() {
        return _type;
    }

    /**
     * @return the text of the node's token, e.g. the location of an element reference or the name of
     *         a function; null for ROOT and BLOCK
     */
    public String getImage() {
        return _image;
    }

    public void addChild(Node child) {
        _children.add(child);
    }

    public Node getChild(int index) {
        return _children.get(index);
    }

    public int getChildrenSize() {
        return _children.size();
    }

    /**
     * Only passes this along. The visitor dispatches on getType itself.
     */
    public <T> T accept(ExprModelVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
