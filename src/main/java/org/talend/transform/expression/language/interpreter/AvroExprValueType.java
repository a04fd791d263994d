/*
 * Names the value types the interpreter recognizes and resolves a type name, together with its
 * aliases, to one of them.
 */
package org.talend.transform.expression.language.interpreter;

import java.util.Arrays;

public enum AvroExprValueType {
    BIGDECIMAL("BigDecimal", "Decimal", "Dec"), BYTES("Bytes"), DATETIME("DateTime"), DATE("Date"), TIME("Time"), INTEGER("Integer",
            "Int"), LONG("Long"), FLOAT("Float"), DOUBLE("Double", "DOUBLE"), STRING("String"), BOOLEAN("Boolean",
                    "Bool"), NULL("NULL");

    private String values[];

    private AvroExprValueType(String... value) {
        values = value;
    }

    public String[] getValues() {
        return values;
    }

    /**
     * Matching ignores case and follows declaration order, so "dec" and "DECIMAL" both give
     * BIGDECIMAL. Unknown names return null.
     */
    public static AvroExprValueType getType(String value) {
        for (AvroExprValueType valueType : values()) {
            boolean contains = Arrays.stream(valueType.values).anyMatch(value::equalsIgnoreCase);
            if (contains) {
                return valueType;
            }
        }
        return null;
    }
}
