package org.talend.transform.io.cache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.talend.transform.expression.language.interpreter.ExprParseTree;

/**
 * Parsed expressions by element location (as {@code AvroLocationBuilder.get()} writes it) and
 * expression property key. Filled once by {@link ParseTreeCacheFactory}, then only read.
 */
public class ParseTreeCache implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A HashMap is not synchronized: concurrent reads hold only while no registration runs
     * alongside them.
     */
    private final Map<String, ExprParseTree> _trees = new HashMap<String, ExprParseTree>();

    /**
     * Keeps the first tree registered for a location and key: a type wrapper's expression comes
     * before the one of the schema it wraps, and takes precedence.
     */
    public void registerExprParseTree(String avroLoc, String exprPropKey, ExprParseTree tree) {
        _trees.putIfAbsent(key(avroLoc, exprPropKey), tree);
    }

    /**
     * @return the tree, null when none is registered
     */
    public ExprParseTree getExprParseTree(String avroLoc, String exprPropKey) {
        return _trees.get(key(avroLoc, exprPropKey));
    }

    /**
     * E.g. location L and key K give "L K". Since a location holds no blank, the first blank
     * always ends the location, so two different pairs never share a key.
     */
    private static String key(String avroLoc, String exprPropKey) {
        // a location holds no blank
        return avroLoc + ' ' + exprPropKey;
    }
}
