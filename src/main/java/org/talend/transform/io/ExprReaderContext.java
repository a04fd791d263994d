package org.talend.transform.io;

import java.util.Map;

import org.talend.transform.io.cache.ParseTreeCache;

/**
 * What a reader gives {@link AbstractExprSaxReader} to evaluate the expressions of its schema.
 */
public interface ExprReaderContext {

    /**
     * Drops the operand values stored while an alternative was tried.
     */
    void cleanTransientOperandValues();

    Map<String, Object> getOperandOffsets();

    /**
     * @return the values read so far for the element references of expressions, by location
     */
    Map<String, Object> getOperandValues();

    /**
     * @return the parsed expressions of the schema, or null
     */
    ParseTreeCache getParseTreeCache();
}
