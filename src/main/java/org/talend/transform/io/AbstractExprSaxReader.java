package org.talend.transform.io;

import java.util.HashMap;
import java.util.Map;

import org.talend.transform.expression.language.interpreter.AvroExprException;
import org.talend.transform.expression.language.interpreter.AvroExprInterpreter;
import org.talend.transform.expression.language.interpreter.AvroExprValue;
import org.talend.transform.expression.language.interpreter.ElementProperties;
import org.talend.transform.expression.language.interpreter.ExprParseTree;
import org.talend.transform.expression.language.interpreter.ExprParseTreeFactory;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;

/**
 * A reader that evaluates the expressions of its schema (isPresent, util...) against the values it
 * has read. Global properties (get and put) and element properties live as long as the reader.
 */
public abstract class AbstractExprSaxReader extends AbstractSaxReader {

    /**
     * Used only when the cache has no tree for the location and property.
     */
    private final ExprParseTreeFactory _parseTreeFactory = new ExprParseTreeFactory();

    /**
     * Values stored with put stay visible to later evaluations and later records until the reader
     * is discarded.
     */
    private final Map<String, Object> _globalProperties = new HashMap<String, Object>();

    private final ElementProperties _elemProperties = new ElementProperties();

    public boolean evaluateAsBoolean(ExprReaderContext ctx, String avroloc, String exprText, ExpressionProperty prop)
            throws AvroExprException {
        // A null result gives false. A result that is neither a boolean nor the text "true" or
        // "false" throws.
        return evaluate(ctx, avroloc, exprText, prop).booleanValue();
    }

    /**
     * Evaluates the expression of property prop at location avroloc: the tree cached for them, or
     * exprText parsed when the cache has none (an expression of a record type used at several
     * locations is cached at the first only).
     */
    public AvroExprValue evaluate(ExprReaderContext ctx, String avroloc, String exprText, ExpressionProperty prop)
            throws AvroExprException {
        ParseTreeCache cache = ctx.getParseTreeCache();
        // With no cache in the context, every call parses the text again.
        ExprParseTree tree = cache == null ? null : cache.getExprParseTree(avroloc, prop.getExprPropKey());
        if (tree == null) {
            // The tree parsed here is not stored back into the cache, so the next call parses
            // again.
            tree = _parseTreeFactory.createParseTree(exprText);
        }
        // A new interpreter for each evaluation, sharing this reader's element and global property
        // maps.
        return tree.getRoot().accept(new AvroExprInterpreter(ctx.getOperandValues(), _elemProperties, _globalProperties));
    }
}
