/*
 * Calls a public static Java method named by a fully qualified "class.method" string, passing the
 * unwrapped values of expression arguments and wrapping the returned object back into an
 * `AvroExprValue`.
 */
package org.talend.transform.expression.language.interpreter;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.reflect.MethodUtils;

public class JavaFunction {

    private String _className;
    
    private String _methodName;
    
    public JavaFunction(String fullName) {
        // The last dot splits the class name from the method name, so "java.lang.Math.max" gives
        // class "java.lang.Math" and method "max".
        int index = fullName.lastIndexOf(".");
        
        // Rejects a name with no dot at all or one ending in a dot, since either would leave an
        // empty method name.
        if (index<0 || index==fullName.length()-1) {
            throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidJavaFunction", fullName));
        }
        
        this._className = fullName.substring(0, index);
        this._methodName = fullName.substring(index+1);
    }
    
    protected Object[] getParameterValues(AvroExprValue[] arguments) {
        Object[] values=new Object[arguments.length];
        
        for (int i=0; i < arguments.length; i++) {
            values[i] = arguments[i].getValue();
        }
        
        return values;
    }

    /**
     * The class is resolved on every call rather than cached. A missing class, or a reflection
     * failure while finding or running the method, is rethrown as `AvroExprException`.
     */
    public AvroExprValue call(AvroExprValue[] arguments) throws AvroExprException {
        Class<?> javaClass = null;
        Object result=null;
        
        try {
            javaClass = Class.forName(_className);
        } catch (ClassNotFoundException e) {
            throw new AvroExprException(e);
        }
        
        try {
            // The static method is chosen by `_methodName` and the runtime classes of the
            // unwrapped argument values, in argument order.
            result = MethodUtils.invokeStaticMethod(javaClass, _methodName, getParameterValues(arguments));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new AvroExprException(e);
        }
        
        return new AvroExprValue(result);
    }

    
}
