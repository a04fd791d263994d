/*
 * Implements the expression function abs. It requires at least one argument and a Number as the
 * first, and returns that argument's absolute value in a type picked from its runtime class.
 */
package org.talend.transform.expression.language.interpreter.function;

import java.math.BigDecimal;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class Abs extends AbstractAvroExprFunction {
    public static final String NAME = "abs";
    public Abs(){
        super(NAME);
    }
    
    @Override
    public Object call(final Object... parms) throws AvroExprException {
        checkMinimalNbrOfArguments(parms, 1);
        checkArgumentClass(parms, 0, Number.class);
        if (parms[0] instanceof BigDecimal) {
            return ((BigDecimal) parms[0]).abs();
        } else if (parms[0] instanceof Long) {
            return Math.abs(((Long) parms[0]).longValue());
        } else if (parms[0] instanceof Double || parms[0] instanceof Float) {
            // Float inputs are widened, so a Float of -1.5f comes back as the Double 1.5.
            return Math.abs(((Number) parms[0]).doubleValue());
        } else if (parms[0] != null) {
            // Other numbers (Integer, Short, Byte) are read as an int.
            return Math.abs(Integer.parseInt(parms[0].toString()));
        } else {
            return null;
        }

    }

}
