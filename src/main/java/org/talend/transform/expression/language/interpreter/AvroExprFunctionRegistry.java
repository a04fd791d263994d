/*
 * A static table of functions by name, filled once when the class loads. A lookup of an unknown
 * name throws instead of returning null, so callers can use the result directly.
 */
package org.talend.transform.expression.language.interpreter;

import java.util.HashMap;
import java.util.Map;

import org.talend.transform.expression.language.interpreter.function.Abs;

/**
 * The library functions of the expression language, by name.
 */
public final class AvroExprFunctionRegistry {

    private static final Map<String, AbstractAvroExprFunction> FUNCTIONS = new HashMap<String, AbstractAvroExprFunction>();

    static {
        register(new Abs());
    }

    private AvroExprFunctionRegistry() {
    }

    private static void register(AbstractAvroExprFunction function) {
        // A later function with the same name replaces the earlier one, because the map keeps one
        // entry per key.
        FUNCTIONS.put(function.getName(), function);
    }

    /**
     * @throws AvroExprException when no function has that name
     */
    public static AbstractAvroExprFunction get(String name) {
        AbstractAvroExprFunction function = FUNCTIONS.get(name);
        if (function == null) {
            throw new AvroExprException(Messages.getMessage("AvroExprFunctionRegistry.unknownFunction", name)); //$NON-NLS-1$
        }
        return function;
    }
}
