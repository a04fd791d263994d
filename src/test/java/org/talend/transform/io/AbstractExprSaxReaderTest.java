/*
 * Checks that the parse tree cache built from an Avro schema stores each expression under the
 * location a reader uses for it, and that AbstractExprSaxReader evaluates a cached tree in
 * preference to the text it is given. The nested Reader acts as its own evaluation context. It
 * holds the cache built from SCHEMA and a map of operand values keyed by location, which the tests
 * fill before each evaluation.
 */
package org.talend.transform.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.junit.Test;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.io.cache.ParseTreeCacheFactory;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;

public class AbstractExprSaxReaderTest {

    /**
     * The property key is written in single quotes, like the rest of SCHEMA, because SCHEMA swaps
     * every ' for " before parsing.
     */
    private static final String IS_PRESENT = "'talend.expr.isPresent'";

    // expressions on the root, a name starting with _, an optional record, a union alternative, a type
    // wrapper (its own expression wins over the wrapped one's) and a record type used twice; ` is \"
    private static final String SCHEMA = ("{'type': 'record', 'name': 'Root', 'talend.expr.util': 'put(`seen`, true)',"
            + " 'fields': [{'name': '_amount', 'type': {'type': 'string', " + IS_PRESENT + ": 'true'}},"
            + " {'name': 'opt', 'type': ['null', {'type': 'record', 'name': 'Opt', 'fields': [{'name': 'x',"
            + "   'type': {'type': 'int', " + IS_PRESENT + ": '1 = 1'}}]}]},"
            + " {'name': 'u', 'type': [{'type': 'record', 'name': 'A', 'fields': []}, {'type': 'record', 'name': 'B',"
            + "   " + IS_PRESENT + ": '/Root/_amount = `b`', 'fields': []}]},"
            + " {'name': 'w', 'type': {'type': 'record', 'name': '__TypeWrapper_W', " + IS_PRESENT + ": 'true',"
            + "   'fields': [{'name': 'type', 'type': {'type': 'string', " + IS_PRESENT + ": 'false'}}]}},"
            + " {'name': 'again', 'type': 'Opt'}]}").replace('\'', '"').replace("`", "\\\"");

    /**
     * parse and cleanTransientOperandValues do nothing, so operand values put into _values stay
     * between evaluations for the life of one Reader.
     */
    private static class Reader extends AbstractExprSaxReader implements ExprReaderContext {

        private final ParseTreeCache _cache = new ParseTreeCacheFactory().createCache(new Schema.Parser().parse(SCHEMA));

        /**
         * Operand values keyed by reader location; an expression such as /Root/_amount = "b" reads
         * the value stored under /Root/_amount.
         */
        private final Map<String, Object> _values = new HashMap<>();

        @Override
        public void parse(Source source) {
        }

        @Override
        public void cleanTransientOperandValues() {
        }

        @Override
        public Map<String, Object> getOperandOffsets() {
            return null;
        }

        @Override
        public Map<String, Object> getOperandValues() {
            return _values;
        }

        @Override
        public ParseTreeCache getParseTreeCache() {
            return _cache;
        }

        /**
         * Passing IS_PRESENT makes the cache be looked up under that property's key at avroloc;
         * exprText counts only when nothing is cached there, as the second test shows.
         */
        boolean isPresent(String avroloc, String exprText) {
            return evaluateAsBoolean(this, avroloc, exprText, ExpressionProperty.IS_PRESENT);
        }
    }

    @Test
    public void cacheKeysAreReaderLocations() {
        ParseTreeCache cache = new Reader()._cache;
        String isPresent = ExpressionProperty.IS_PRESENT.getExprPropKey();
        assertNotNull(cache.getExprParseTree("/Root", ExpressionProperty.UTIL.getExprPropKey()));
        assertNotNull(cache.getExprParseTree("/Root/_amount", isPresent));
        assertNotNull(cache.getExprParseTree("/Root/opt/x", isPresent));
        // The union field u has no expression of its own; alternative B, the second branch, is
        // keyed with its index, /Root/u/[1].
        assertNotNull(cache.getExprParseTree("/Root/u/[1]", isPresent));
        // The wrapper record's expression is stored at /Root/w itself, and its inner field's
        // "false" does not replace it.
        assertNotNull(cache.getExprParseTree("/Root/w", isPresent));
        assertNull(cache.getExprParseTree("/Root/u", isPresent));
        // Opt is used a second time by name under again, and only its first definition path
        // /Root/opt/x gets a cached tree.
        assertNull(cache.getExprParseTree("/Root/again/x", isPresent));
    }

    @Test
    public void readerEvaluatesCachedTreesOrParses() {
        Reader reader = new Reader();
        reader._values.put("/Root/_amount", "b");
        // the cached tree is used, not the text
        assertTrue(reader.isPresent("/Root/u/[1]", "false"));
        assertTrue(reader.isPresent("/Root/w", "false"));
        reader._values.put("/Root/_amount", "a");
        // With _amount set to "a", the same tree now yields false.
        assertFalse(reader.isPresent("/Root/u/[1]", "false"));
        // not cached: the text is parsed
        assertFalse(reader.isPresent("/Root/again/x", "1 = 2"));
        // global properties last as long as the reader
        reader.evaluate(reader, "/Root", "", ExpressionProperty.UTIL);
        assertEquals(true, reader.evaluate(reader, "/Root", "get(\"seen\")", ExpressionProperty.IS_PRESENT).getValue());
    }
}
