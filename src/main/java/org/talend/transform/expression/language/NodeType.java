package org.talend.transform.expression.language;

public enum NodeType {
    NONE, ROOT,

    BLOCK,

    DATE_LITERAL, TIME_LITERAL, DATE_TIME_LITERAL, STRING_LITERAL, BOOLEAN_LITERAL, DOUBLE_LITERAL, LONG_LITERAL, BYTES_LITERAL,
    NULL_LITERAL, AVRO_LOC,

    OR, AND, EQUAL, NOT_EQUAL, GREATER_THAN, GREATER_OR_EQUAL, LOWER_THAN, LOWER_OR_EQUAL,

    PLUS, MINUS, MULTIPLY, DIVIDE, MODULO,

    NOT,

    VARIABLE, TDM_FUNCTION, JAVA_FUNCTION,

    IF_THEN_ELSE, CONDITION, THEN, ELSE,

    SWITCH, CASE, DEFAULT,

    ASSIGN_VAR;

    // maps a parser token type to the matching node type
    public static NodeType getType(int tokenType) {
        // These numbers must match the parser's token type constants, so any change to the
        // grammar's token numbering has to be applied here too.
        switch (tokenType) {
        case 22:
            return AND;
        case 21:
            return OR;
        case 18:
            return NOT_EQUAL;
        case 17:
            return EQUAL;
        case 14:
            return GREATER_THAN;
        case 16:
            return GREATER_OR_EQUAL;
        case 13:
            return LOWER_THAN;
        case 15:
            return LOWER_OR_EQUAL;
        case 4:
            return PLUS;
        case 2:
            return MINUS;
        case 3:
            return MULTIPLY;
        case 1:
            return DIVIDE;
        case 5:
            return MODULO;
        case 19:
            return NOT;

        case 31:
            return TDM_FUNCTION;
        case 32:
            return JAVA_FUNCTION;

        case 61:
            return VARIABLE;

        case 64:
            return AVRO_LOC;

        case 56:
            return STRING_LITERAL;
        case 47:
            return BOOLEAN_LITERAL;
        case 48:
            return NULL_LITERAL;
        case 49:
            return LONG_LITERAL;
        case 50:
            return DOUBLE_LITERAL;
        case 51:
            return BYTES_LITERAL;
        case 44:
            return DATE_LITERAL;
        case 45:
            return TIME_LITERAL;
        case 46:
            return DATE_TIME_LITERAL;

        // An unknown token type fails straight away rather than falling back to NONE.
        default:
            throw new IllegalArgumentException(
                    Messages.getMessage("RenriBex.model.node.token.type.invalid", Integer.valueOf(tokenType))); //$NON-NLS-1$
        }
    }
}
