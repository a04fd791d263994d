/*
 * Drives the expression language end to end. Each expression text is parsed into a tree and its
 * root is visited by an AvroExprInterpreter over three maps: element operands, element properties
 * and globals. Within one test these maps keep what earlier evaluations and setup put there. JUnit
 * makes a new instance for each test method, so nothing carries across tests. Error cases assert
 * only on a fragment of the AvroExprException message.
 */
package org.talend.transform.expression.language.interpreter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.talend.transform.expression.language.interpreter.function.Abs;

public class AvroExprInterpreterTest {

    private final Map<String, Object> _operands = new HashMap<>();

    private final ElementProperties _props = new ElementProperties();

    private final Map<String, Object> _globals = new HashMap<>();

    /**
     * A new parse tree and interpreter are made per call, but the three maps are shared, so a put
     * in one call is visible to the next.
     */
    private Object eval(String expr) {
        return new ExprParseTreeFactory().createParseTree(expr).getRoot()
                .accept(new AvroExprInterpreter(_operands, _props, _globals)).getValue();
    }

    private void fails(String expr, String part) {
        // The expression is evaluated before fail runs, so an AvroExprException skips fail. The
        // AssertionError from fail is not an AvroExprException, so it is not caught here.
        try {
            fail("no error for " + expr + ": " + eval(expr));
        } catch (AvroExprException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(part));
        }
    }

    @Test
    public void arithmetic() {
        // Integer literals give Long results: "7 % 4 - 10 / 3" is 3 - 3 = 0, because the division
        // truncates.
        assertEquals(7L, eval("1 + 2 * 3"));
        assertEquals(9L, eval("(1 + 2) * 3"));
        assertEquals(0L, eval("7 % 4 - 10 / 3"));
        assertEquals(1L, eval("-2 - -3"));
        assertEquals(0L, eval("2/3"));
        // A fractional operand gives a Double; + also joins strings, and a null operand makes the
        // result null.
        assertEquals(3.0, eval("1.5 * 2"));
        assertEquals("ab", eval("\"a\" + \"b\""));
        assertNull(eval("1 + null"));
        fails("1 / 0", "by zero");
        fails("\"a\" * 2", "not a number");
    }

    @Test
    public void comparisonsAndLogic() {
        // && binds tighter than ||: (true && true) || false is true.
        assertEquals(true, eval("1 < 2 && !(3 <= 2) || false"));
        assertEquals(false, eval("true && 1 >= 2 || 2 > 3"));
        assertEquals(true, eval("\"a\" <> \"b\" && 2.0 = 2 && \"b\" > \"a\""));
        // A comparison with one null side is false rather than null, while null = null is true.
        assertEquals(true, eval("null = null && 1 <> null"));
        assertEquals(false, eval("1 = null || 1 < null"));
        fails("1 = true", "cannot be compared");
    }

    @Test
    public void ifAndSwitch() {
        // The parentheses around a condition are optional. An if without else, or a switch with no
        // matching case and no default, gives null.
        assertEquals("b", eval("if 1 > 2 then \"a\" elseif 2 > 1 then \"b\" else \"c\" end"));
        assertEquals("c", eval("if(false) then \"a\" elseif(false) then \"b\" else \"c\" end"));
        assertNull(eval("if false then 1 end"));
        assertEquals("two", eval("switch 1 + 1 case 1: \"one\" case 2: \"two\" default: \"many\" end"));
        assertEquals("many", eval("switch(3) case 1: \"one\" default: \"many\" end"));
        assertNull(eval("switch 3 case 1: 1 end"));
    }

    @Test
    public void variables() {
        // Statements end with ';' and the value is that of the last one. An assignment inside an
        // if branch changes the variable after it.
        assertEquals(7L, eval("x := 2; y_1 := x * 3; y_1 + 1;"));
        assertEquals(4L, eval("x := 1; if x = 1 then x := 4 end; x"));
        fails("y + 1", "y");
    }

    @Test
    public void literals() {
        assertEquals("a\"b\\A\n", eval("\"a\\\"b\\\\\\u0041\\n\""));
        assertEquals(31L, eval("0x1F"));
        assertEquals(0.5, eval(".5"));
        assertEquals(2000.0, eval("2e3"));
        assertEquals(false, eval("false // a comment\n"));
        assertNull(eval("/* a\n comment */ null # another"));
        // x"…" is a byte literal; ff becomes -1 as a signed Java byte.
        assertArrayEquals(new byte[] { 10, -1 }, (byte[]) eval("x\"0aff\""));
        assertEquals(LocalDate.of(2020, 1, 31), eval("2020-01-31"));
        // The .005 fraction becomes 5,000,000 nanoseconds.
        assertEquals(LocalTime.of(10, 30, 0, 5000000), eval("10:30:00.005"));
        // Date-times with offsets compare by instant: 10:00+01:00 equals 09:00Z.
        assertEquals(true, eval("2020-01-31T10:00:00+01:00 = 2020-01-31T09:00:00Z && 2020-01-31 < 2020-02-01"
                + " && 10:30:00 > 09:00:00 && 2020-01-31T10:00:00 > 2020-01-31T09:59:59.999"));
    }

    @Test
    public void abs() {
        assertEquals(5, ((Number) eval("abs(-5)")).intValue());
        // A value beyond the int range stays a Long.
        assertEquals(3000000000L, eval("abs(-3000000000)"));
        assertEquals(2.5, eval("abs(-2.5)"));
        // Called directly, Abs keeps the argument's type and a BigDecimal keeps its scale.
        assertEquals(new BigDecimal("1.0"), new Abs().call(new BigDecimal("-1.0")));
        assertEquals(3, new Abs().call(-3));
        assertNull(eval("abs(null)"));
        fails("abs()", "at least 1");
        fails("abs(\"x\")", "String");
        fails("nosuch(1)", "nosuch");
    }

    @Test
    public void javaCall() {
        // A fully qualified static Java method can be called, and here its result comes back as a
        // Long.
        assertEquals(7L, eval("java.lang.Math.max(3, 7)"));
        fails("java.lang.NoSuchClass.f()", "NoSuchClass");
    }

    @Test
    public void specialFunctions() {
        // Function names ignore case. put stores "k" in the globals map, so the next call still
        // reads 5.
        assertEquals(6L, eval("put(\"k\", 5); GET(\"k\") + 1"));
        assertEquals(5L, eval("get(\"k\")"));
        _props.setElemProperty("/R/a", "p", "v");
        // loopIndex returns the property stored under this key when its condition is true, and
        // fails when it is false.
        _props.setElemProperty("/R/a", ElementProperties.getLoopIndexPropertyKey(true), 2);
        assertEquals("v", eval("getElemProp(/R/a, \"p\")"));
        assertEquals(2, eval("loopIndex(1 = 1, /R/a)"));
        fails("loopIndex(false, /R/a)", "No loop index");
        // getElemProp takes an element reference, not a string holding a path.
        fails("getElemProp(\"/R/a\", \"p\")", "element location");
    }

    @Test
    public void elementReferences() {
        _operands.put("/R/a", "5");
        // The operand key is the path exactly as written in the expression, escape included.
        _operands.put("/R/[1]/\\u005fx", "y");
        _operands.put("/R/b", "2.5");
        // String operands are turned into numbers: "5" + 1 gives 6L, and "2.5" * 2 gives a
        // BigDecimal 5.0. An operand absent from the map reads as null.
        assertEquals(6L, eval("/R/a + 1"));
        assertEquals(new BigDecimal("5.0"), eval("/R/b * 2"));
        assertEquals(true, eval("/R/a > 4 && /R/[1]/\\u005fx = \"y\" && /R/none = null"));
    }

    @Test
    public void syntaxErrors() {
        // Syntax errors report a line and column, or <EOF> when input ends before the closing end.
        fails("1 +", "line 1, column 3");
        fails("1 ~ 2", "line 1, column 3");
        fails("if 1 then 2", "<EOF>");
    }
}
