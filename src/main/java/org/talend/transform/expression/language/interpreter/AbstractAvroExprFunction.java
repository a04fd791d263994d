package org.talend.transform.expression.language.interpreter;

/**
 * A library function of the expression language, called with the values of its arguments.
 */
public abstract class AbstractAvroExprFunction {

    private final String _name;

    protected AbstractAvroExprFunction(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /**
     * Gets plain values, not AvroExprValue wrappers. A null element stands for a null argument.
     */
    public abstract Object call(Object... parms) throws AvroExprException;

    /**
     * Checks only a lower bound. Extra arguments are left to the function.
     */
    protected void checkMinimalNbrOfArguments(Object[] parms, int min) {
        if (parms.length < min) {
            throw new AvroExprException(
                    Messages.getMessage("AvroExprFunction.invalidMinimalNbrOfArguments", _name, Integer.valueOf(min))); //$NON-NLS-1$
        }
    }

    /**
     * A null argument passes: the function decides what null gives.
     */
    protected void checkArgumentClass(Object[] parms, int index, Class<?> expected) {
        // index must be below parms.length. Check the argument count first.
        Object parm = parms[index];
        if (parm != null && !expected.isInstance(parm)) {
            throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidArgumentClass", _name, //$NON-NLS-1$
                    Integer.valueOf(index), parm.getClass().getSimpleName(), expected.getSimpleName()));
        }
    }
}
