/*
 * Walks a parsed expression tree recursively: visit switches on the node type, evaluates children
 * through accept, and wraps every result in an AvroExprValue. Literals are decoded from their
 * token images, operators go through the compare and arithmetic helpers, and a function call goes
 * to a special function when one has that name, otherwise to the function registry. Variables are
 * held by the interpreter instance, so they persist across visits of one interpreter and start
 * empty in a new one.
 */
package org.talend.transform.expression.language.interpreter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;

import org.talend.transform.expression.language.ExprModelVisitor;
import org.talend.transform.expression.language.Node;
import org.talend.transform.expression.language.NodeType;

/**
 * Evaluates a parsed expression. Element references take their value from the operand values, by
 * location; variables live for one evaluation; get and put use the global properties, getElemProp
 * and loopIndex the element properties.
 *
 * Operators: "+" adds when a side is a number (text read as a number) and joins two texts;
 * integers are computed as Long, with a Float or Double as Double, with a BigDecimal as BigDecimal
 * ("/" divides integers as Java does); null in arithmetic gives null. "=" and "<>" are true for
 * two nulls and false/true for one null; the other comparisons are false with a null.
 */
public class AvroExprInterpreter implements ExprModelVisitor<AvroExprValue> {

    /**
     * One shared instance stands for every null result; its value field is final, so sharing it
     * cannot spread changes.
     */
    private static final AvroExprValue NULL = new AvroExprValue(null);

    private final Map<String, Object> _operandValues;

    private final ElementProperties _elemProperties;

    private final Map<String, Object> _globalProperties;

    /**
     * Written by ASSIGN_VAR and read by VARIABLE; a stored entry is never Java null, even when the
     * assigned value is null.
     */
    private final Map<String, AvroExprValue> _variables = new HashMap<String, AvroExprValue>();

    /**
     * The maps are kept as given, not copied, so what special functions write into the global or
     * element properties lands in the caller's objects.
     */
    public AvroExprInterpreter(Map<String, Object> operandValues, ElementProperties elemProperties,
            Map<String, Object> globalProperties) {
        _operandValues = operandValues;
        _elemProperties = elemProperties;
        _globalProperties = globalProperties;
    }

    @Override
    public AvroExprValue visit(Node node) {
        String image = node.getImage();
        switch (node.getType()) {
        // These wrapper nodes each evaluate to their first child.
        case ROOT:
        case CONDITION:
        case THEN:
        case ELSE:
        case DEFAULT:
            return node.getChild(0).accept(this);
        case BLOCK:
            // An empty block gives null; otherwise every child runs in order (so assignments take
            // effect), and the last child's value is the result.
            AvroExprValue last = NULL;
            for (int i = 0; i < node.getChildrenSize(); i++) {
                last = node.getChild(i).accept(this);
            }
            return last;
        case STRING_LITERAL:
            return new AvroExprValue(unquote(image));
        case LONG_LITERAL:
            // A hexadecimal image such as 0x1F is parsed from its digits after the prefix, giving
            // 31; any other image is read as decimal. The length check keeps a one-digit literal
            // from reaching charAt(1).
            return new AvroExprValue(image.length() > 2 && (image.charAt(1) == 'x' || image.charAt(1) == 'X')
                    ? Long.valueOf(Long.parseLong(image.substring(2), 16)) : Long.valueOf(image));
        case DOUBLE_LITERAL:
            return new AvroExprValue(Double.valueOf(image));
        case BOOLEAN_LITERAL:
            return new AvroExprValue(Boolean.valueOf(image));
        case NULL_LITERAL:
            return NULL;
        case BYTES_LITERAL:
            // The image has two leading characters and one trailing character around the hex
            // digits, and each byte takes two digits. For example, a 7-character image gives (7 -
            // 3) / 2 = 2 bytes, read from characters 2-3 and 4-5.
            byte[] bytes = new byte[(image.length() - 3) / 2];
            for (int i = 0; i < bytes.length; i++) {
                // The cast wraps values above 127, so FF gives 255 and then -1.
                bytes[i] = (byte) Integer.parseInt(image.substring(2 + 2 * i, 4 + 2 * i), 16);
            }
            return new AvroExprValue(bytes);
        case DATE_LITERAL:
            return new AvroExprValue(LocalDate.parse(image, AvroExprFunctionsConstant.dateformatter));
        case TIME_LITERAL:
            return new AvroExprValue(LocalTime.parse(image));
        case DATE_TIME_LITERAL:
            return new AvroExprValue(OffsetDateTime.parse(image, AvroExprFunctionsConstant.formatter));
        case AVRO_LOC:
            // A location with no operand value yields a null value, not an error.
            return new AvroExprValue(_operandValues.get(image));
        case VARIABLE:
            // An unassigned name fails here, while a name assigned null holds the shared NULL and
            // is returned normally.
            AvroExprValue value = _variables.get(image);
            if (value == null) {
                throw new AvroExprException(Messages.getMessage("AvroExprInterpreter.undefinedVariable", image)); //$NON-NLS-1$
            }
            return value;
        case ASSIGN_VAR:
            value = node.getChild(0).accept(this);
            // Reassignment overwrites. The assigned value is also the node's result, so an
            // assignment can be used inside a larger expression.
            _variables.put(image, value);
            return value;
        case OR:
            // The || and && operators short-circuit, so the right side, and any assignment or call
            // in it, is skipped when the left side decides. A null operand counts as false.
            return new AvroExprValue(Boolean.valueOf(
                    node.getChild(0).accept(this).booleanValue() || node.getChild(1).accept(this).booleanValue()));
        case AND:
            return new AvroExprValue(Boolean.valueOf(
                    node.getChild(0).accept(this).booleanValue() && node.getChild(1).accept(this).booleanValue()));
        case NOT:
            // Because booleanValue gives false for null, NOT of null is true.
            return new AvroExprValue(Boolean.valueOf(!node.getChild(0).accept(this).booleanValue()));
        case EQUAL:
        case NOT_EQUAL:
        case GREATER_THAN:
        case GREATER_OR_EQUAL:
        case LOWER_THAN:
        case LOWER_OR_EQUAL:
            // The left operand is evaluated before the right.
            return new AvroExprValue(Boolean.valueOf(compare(node.getType(), node.getChild(0).accept(this),
                    node.getChild(1).accept(this))));
        case PLUS:
        case MINUS:
        case MULTIPLY:
        case DIVIDE:
        case MODULO:
            return arithmetic(node);
        case TDM_FUNCTION:
            return callFunction(node);
        case JAVA_FUNCTION:
            // Java functions receive the AvroExprValue wrappers, while library functions in
            // callFunction get the bare values.
            return new JavaFunction(image).call(evaluateChildren(node));
        case IF_THEN_ELSE:
            // The children come in condition/result pairs, with an optional trailing else. With 5
            // children, i takes 0 and 2, and child 4 is the else. With 4 children, no condition
            // true gives null. Conditions after the first true one are not evaluated.
            for (int i = 0; i + 1 < node.getChildrenSize(); i += 2) {
                if (node.getChild(i).accept(this).booleanValue()) {
                    return node.getChild(i + 1).accept(this);
                }
            }
            return node.getChildrenSize() % 2 == 1 ? node.getChild(node.getChildrenSize() - 1).accept(this) : NULL;
        case SWITCH:
            // The selector is evaluated once. A DEFAULT is taken as soon as it is reached, so a
            // DEFAULT placed before a matching case wins. A case matches by the EQUAL rules, so a
            // null selector matches a null case value. The result is the choice's last child.
            AvroExprValue selector = node.getChild(0).accept(this);
            for (int i = 1; i < node.getChildrenSize(); i++) {
                Node choice = node.getChild(i);
                if (choice.getType() == NodeType.DEFAULT
                        || compare(NodeType.EQUAL, selector, choice.getChild(0).accept(this))) {
                    return choice.getChild(choice.getChildrenSize() - 1).accept(this);
                }
            }
            return NULL;
        default:
            throw new AvroExprException(Messages.getMessage("AvroExprInterpreter.unexpectedNode", node.getType())); //$NON-NLS-1$
        }
    }

    /**
     * A special function name shadows a registry function of the same name. A special function
     * with an evaluator builds its own arguments from the node; the others get the evaluated
     * children unwrapped.
     */
    private AvroExprValue callFunction(Node node) {
        String name = node.getImage();
        SpecialFunction special = SpecialFunction.get(name);
        if (special != null) {
            Object[] args;
            if (special.hasEvaluator()) {
                args = special.evaluateArguments(node, this);
            } else {
                args = values(evaluateChildren(node));
            }
            return new AvroExprValue(special.call(_elemProperties, _globalProperties, args));
        }
        return new AvroExprValue(AvroExprFunctionRegistry.get(name).call(values(evaluateChildren(node))));
    }

    /**
     * Arguments are evaluated left to right, so an assignment in one argument is visible to the
     * arguments after it.
     */
    private AvroExprValue[] evaluateChildren(Node node) {
        AvroExprValue[] args = new AvroExprValue[node.getChildrenSize()];
        for (int i = 0; i < args.length; i++) {
            args[i] = node.getChild(i).accept(this);
        }
        return args;
    }

    private static Object[] values(AvroExprValue[] args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i].getValue();
        }
        return values;
    }

    private static boolean compare(NodeType op, AvroExprValue left, AvroExprValue right) {
        // Null never reaches compareTo. EQUAL holds only when both sides are null, NOT_EQUAL only
        // when exactly one is, and every ordering test is false, so null < 5 and null >= 5 are
        // both false.
        if (left.isNull() || right.isNull()) {
            boolean same = left.isNull() && right.isNull();
            return op == NodeType.EQUAL ? same : op == NodeType.NOT_EQUAL && !same;
        }
        int c = left.compareTo(right);
        switch (op) {
        case EQUAL:
            return c == 0;
        case NOT_EQUAL:
            return c != 0;
        case GREATER_THAN:
            return c > 0;
        case GREATER_OR_EQUAL:
            return c >= 0;
        case LOWER_THAN:
            return c < 0;
        default:
            // LOWER_OR_EQUAL and any other operator end up here.
            return c <= 0;
        }
    }

    private AvroExprValue arithmetic(Node node) {
        NodeType op = node.getType();
        AvroExprValue left = node.getChild(0).accept(this);
        // A node with one child is treated as negation, whatever its operator type.
        if (node.getChildrenSize() == 1) {
            // unary minus
            if (left.isNull()) {
                return NULL;
            }
            // Text is read as a number, so negating the text 2.5 gives the BigDecimal -2.5.
            Number n = left.numberValue();
            if (n instanceof BigDecimal) {
                return new AvroExprValue(((BigDecimal) n).negate());
            }
            if (n instanceof Double || n instanceof Float) {
                return new AvroExprValue(Double.valueOf(-n.doubleValue()));
            }
            // Integer and Long operands are negated as long; negateExact throws
            // ArithmeticException for Long.MIN_VALUE.
            return new AvroExprValue(Long.valueOf(Math.negateExact(n.longValue())));
        }
        AvroExprValue right = node.getChild(1).accept(this);
        // The null check comes before the text join, so joining "a" with null gives null, not
        // "anull".
        if (left.isNull() || right.isNull()) {
            return NULL;
        }
        // Texts are joined only for PLUS with both sides text: "1" + "2" gives "12", while "1" + 2
        // gives 3.
        if (op == NodeType.PLUS && left.getValue() instanceof String && right.getValue() instanceof String) {
            return new AvroExprValue(left.stringValue() + right.stringValue());
        }
        Number a = left.numberValue();
        Number b = right.numberValue();
        try {
            // BigDecimal outranks Double and Float, which outrank integers. A Double 1.5 plus a
            // BigDecimal 1 converts 1.5 through its text and gives exactly 2.5.
            if (a instanceof BigDecimal || b instanceof BigDecimal) {
                BigDecimal x = AvroExprValue.toBigDecimal(a);
                BigDecimal y = AvroExprValue.toBigDecimal(b);
                switch (op) {
                case PLUS:
                    return new AvroExprValue(x.add(y));
                case MINUS:
                    return new AvroExprValue(x.subtract(y));
                case MULTIPLY:
                    return new AvroExprValue(x.multiply(y));
                case DIVIDE:
                    // DECIMAL128 limits the quotient to 34 digits, so 1 / 3 is rounded instead of
                    // throwing for an endless expansion. A zero divisor still throws.
                    return new AvroExprValue(x.divide(y, MathContext.DECIMAL128));
                default:
                    // BigDecimal's remainder takes the sign of the dividend: -7 % 2 gives -1.
                    return new AvroExprValue(x.remainder(y));
                }
            }
            // Float is widened to double and the result is always a Double. Dividing by zero gives
            // Infinity or NaN, with no exception.
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                double x = a.doubleValue();
                double y = b.doubleValue();
                switch (op) {
                case PLUS:
                    return new AvroExprValue(Double.valueOf(x + y));
                case MINUS:
                    return new AvroExprValue(Double.valueOf(x - y));
                case MULTIPLY:
                    return new AvroExprValue(Double.valueOf(x * y));
                case DIVIDE:
                    return new AvroExprValue(Double.valueOf(x / y));
                default:
                    return new AvroExprValue(Double.valueOf(x % y));
                }
            }
            // Integer, Long and any other Number subclass are computed as long values.
            long x = a.longValue();
            long y = b.longValue();
            switch (op) {
            case PLUS:
                // The exact methods throw on overflow, so Long.MAX_VALUE + 1 raises an error
                // instead of wrapping to a negative number.
                return new AvroExprValue(Long.valueOf(Math.addExact(x, y)));
            case MINUS:
                return new AvroExprValue(Long.valueOf(Math.subtractExact(x, y)));
            case MULTIPLY:
                return new AvroExprValue(Long.valueOf(Math.multiplyExact(x, y)));
            case DIVIDE:
                // Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. A
                // zero divisor throws ArithmeticException.
                return new AvroExprValue(Long.valueOf(x / y));
            default:
                return new AvroExprValue(Long.valueOf(x % y));
            }
        } catch (ArithmeticException e) {
            // Callers see arithmetic failures from the binary operators as AvroExprException only.
            throw new AvroExprException(e);
        }
    }

    /**
     * Drops the quotes of a string literal and replaces its escapes.
     */
    private static String unquote(String image) {
        StringBuilder sb = new StringBuilder();
        // Starting at 1 and stopping before the last character skips the surrounding quotes.
        for (int i = 1; i < image.length() - 1; i++) {
            char c = image.charAt(i);
            if (c == '\\') {
                c = image.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(image.substring(i + 1, i + 5), 16);
                    // This skips the four digits; the loop's i++ then moves past the last one.
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 'r') {
                    c = '\r';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
