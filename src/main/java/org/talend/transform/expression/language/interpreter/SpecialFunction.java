/*
 * Defines the functions get, put, getElemProp and loopIndex that the interpreter treats specially,
 * and finds them by name ignoring case. Each constant pairs an optional evaluator with a handler.
 * The evaluator turns the call node's children into an argument array using the tree visitor. The
 * handler checks that array and then reads or writes either the shared global property map or the
 * element properties. The evaluateArguments method may be called only when hasEvaluator is true,
 * because get and put carry no evaluator.
 */
package org.talend.transform.expression.language.interpreter;

import java.util.Map;

import org.talend.transform.expression.language.ExprModelVisitor;
import org.talend.transform.expression.language.Node;
import org.talend.transform.expression.language.NodeType;

public enum SpecialFunction {

    /**
     * The getElemProp and loopIndex constants need an evaluator because one argument is an element
     * location whose text is taken from the node rather than evaluated.
     */
    GET("get", new GetFunctionHandler()), PUT("put", new PutFunctionHandler()), GET_ELEM_PROP("getElemProp",
            new GetElemPropFunctionEvaluator(), new GetElemPropFunctionHandler()), LOOP_INDEX("loopIndex",
                    new LoopIndexFunctionEvaluator(), new LoopIndexHandler());

    private String label;

    private IEvaluator evaluator;

    private IHandler handler;

    /**
     * Leaves the evaluator null, which makes hasEvaluator false.
     */
    SpecialFunction(String label, IHandler handler) {
        this(label, null, handler);
    }

    SpecialFunction(String label, IEvaluator evaluator, IHandler handler) {
        this.label = label;
        this.evaluator = evaluator;
        this.handler = handler;
    }

    public String label() {
        return label;
    }

    public static boolean isSpecialFunction(String functionName) {
        if (get(functionName) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first constant whose label equals the name ignoring case, or null when none
     * matches. A null name throws NullPointerException.
     */
    public static SpecialFunction get(String functionName) {
        for (SpecialFunction func : values()) {
            if (functionName.equalsIgnoreCase(func.label())) {
                return func;
            }
        }
        return null;
    }

    public boolean hasEvaluator() {
        if (this.evaluator != null) {
            return true;
        }
        return false;
    }

    /**
     * This call needs a non-null evaluator, so callers should check hasEvaluator first.
     */
    public Object[] evaluateArguments(Node specialFuncNode, ExprModelVisitor<AvroExprValue> visitor) {
        return evaluator.evaluateArguments(specialFuncNode, visitor);
    }

    public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
        return handler.call(elemProperties, globalProperties, args);
    }

    private static class GetFunctionHandler implements IHandler {

        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            // Returns null when the key is absent from the global map.
            checkNbrOfArguments(GET, args, 1);
            checkArgumentClass(GET, args, 0, String.class);

            String key = (String) args[0];

            return globalProperties.get(key);
        }

    }

    private static class PutFunctionHandler implements IHandler {

        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            checkNbrOfArguments(PUT, args, 2);
            checkArgumentClass(PUT, args, 0, String.class);

            String key = (String) args[0];
            Object value = args[1];

            // Overwrites any earlier value for the key. The call returns the stored value, so
            // put(k, v) evaluates to v.
            globalProperties.put(key, value);

            return value;
        }

    }

    private static class GetElemPropFunctionEvaluator implements IEvaluator {

        @Override
        public Object[] evaluateArguments(Node specialFuncNode, ExprModelVisitor<AvroExprValue> visitor) {
            // The count is checked on the node's children before anything is evaluated.
            if (specialFuncNode.getChildrenSize() != 2) {
                throw new AvroExprException(
                        Messages.getMessage("AvroExprFunction.invalidNbrOfArguments", GET_ELEM_PROP.label(), Integer.valueOf(2))); //$NON-NLS-1$
            }

            Node firstArgNode = specialFuncNode.getChild(0);
            // The first argument must be written as an element location. Its image is used as
            // text, while the second argument is evaluated through the visitor and converted to a
            // string.
            if (firstArgNode.getType() != NodeType.AVRO_LOC) {
                throw new AvroExprException(Messages.getMessage("AvroExprGetElemPropFunction.invalidElemPath")); //$NON-NLS-1$
            }

            String avroLoc = firstArgNode.getImage();
            String key = specialFuncNode.getChild(1).accept(visitor).stringValue();

            return new Object[] { avroLoc, key };
        }

    }

    private static class GetElemPropFunctionHandler implements IHandler {

        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            checkNbrOfArguments(GET_ELEM_PROP, args, 2);
            checkArgumentClass(GET_ELEM_PROP, args, 0, String.class);
            checkArgumentClass(GET_ELEM_PROP, args, 1, String.class);

            String avroLoc = (String) args[0];
            String key = (String) args[1];

            // The handler checks the argument array again, so call also validates arrays built
            // without this evaluator.
            return elemProperties.getElemProperty(avroLoc, key);
        }

    }

    private static class LoopIndexFunctionEvaluator implements IEvaluator {

        @Override
        public Object[] evaluateArguments(Node specialFuncNode, ExprModelVisitor<AvroExprValue> visitor) {
            if (specialFuncNode.getChildrenSize() != 2) {
                throw new AvroExprException(
                        Messages.getMessage("AvroExprFunction.invalidNbrOfArguments", LOOP_INDEX.label(), Integer.valueOf(2))); //$NON-NLS-1$
            }

            // The argument order is the reverse of getElemProp: a boolean expression comes first
            // and the element location second.
            Node secondArgNode = specialFuncNode.getChild(1);
            if (secondArgNode.getType() != NodeType.AVRO_LOC) {
                throw new AvroExprException(Messages.getMessage("AvroExprGetElemPropFunction.invalidElemPath")); //$NON-NLS-1$
            }

            String avroLoc = secondArgNode.getImage();
            boolean isInput = specialFuncNode.getChild(0).accept(visitor).booleanValue();

            return new Object[] { isInput, avroLoc };
        }

    }

    private static class LoopIndexHandler implements IHandler {

        @Override
        public Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args) {
            checkNbrOfArguments(LOOP_INDEX, args, 2);
            checkArgumentClass(LOOP_INDEX, args, 0, Boolean.class);
            checkArgumentClass(LOOP_INDEX, args, 1, String.class);

            Boolean isInput = (Boolean) args[0];
            String avroLoc = (String) args[1];

            // The property key depends on whether the input or the output loop index is requested.
            String loopIndexPtyKey = ElementProperties.getLoopIndexPropertyKey(isInput);

            // A missing index is an error rather than null, unlike getElemProp, which returns
            // whatever the element lookup gives.
            if (elemProperties.hasElemProperty(avroLoc, loopIndexPtyKey)) {
                return elemProperties.getElemProperty(avroLoc, loopIndexPtyKey);
            }

            throw new AvroExprException(Messages.getMessage("AvroExprLoopIndexFunction.loopIndexNotProvided")); //$NON-NLS-1$
        }

    }

    /**
     * The count must match exactly; there are no optional arguments.
     */
    private static void checkNbrOfArguments(SpecialFunction func, Object[] args, int size) {
        if (args.length != size) {
            throw new AvroExprException(
                    Messages.getMessage("AvroExprFunction.invalidNbrOfArguments", func.label(), Integer.valueOf(size))); //$NON-NLS-1$
        }
    }

    /**
     * Subclasses of the expected class pass the check. A null argument throws NullPointerException
     * at getClass before any message is built. For example, an Integer where a String is expected
     * reports the index together with "Integer" and "String".
     */
    private static void checkArgumentClass(SpecialFunction func, Object[] args, int index, Class<?> expectedClass) {
        Object arg = args[index];
        Class<? extends Object> paramClass = arg.getClass();
        if (!expectedClass.isAssignableFrom(paramClass)) {
            throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidArgumentClass", //$NON-NLS-1$
                    func.label(), Integer.valueOf(index), paramClass.getSimpleName(), expectedClass.getSimpleName()));
        }
    }

    /**
     * Builds the raw argument array from the call node's children before the handler runs.
     */
    private static interface IEvaluator {

        Object[] evaluateArguments(Node specialFuncNode, ExprModelVisitor<AvroExprValue> visitor);

    }

    /**
     * Performs the function on arguments that have already been evaluated.
     */
    private static interface IHandler {

        Object call(ElementProperties elemProperties, Map<String, Object> globalProperties, Object... args);
    }

}
