package org.talend.transform.expression.language.interpreter.function;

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
        Integer value;
        if (parms[0] != null) {
            // The value is reparsed from its string form, so only integral text is accepted; a
            // Double such as 2.5 makes parseInt throw NumberFormatException.
            value = Integer.parseInt(parms[0].toString());
            return Math.abs(value.intValue());
        } else {
            // A null argument yields null rather than an error.
            return null;
        }

    }

}
