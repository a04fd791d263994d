/*
 * Lists the kinds of node an expression tree can hold and translates the parser's integer token
 * types into those kinds. Unknown token types fail with an exception rather than mapping to NONE.
 */
package org.talend.transform.expression.language;

import renribex.RenriBexParserConstants;

public enum NodeType {
    /**
     * These two kinds, and also BLOCK, IF_THEN_ELSE, CONDITION, THEN, ELSE, SWITCH, CASE, DEFAULT
     * and ASSIGN_VAR, have no case in getType, so they are never produced from a token here.
     */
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
        // Operators, function calls, variables, element locations and literals each map one to
        // one. The names differ only where the token name is terse, as STAR becomes MULTIPLY and
        // SLASH becomes DIVIDE.
        switch (tokenType) {
        case RenriBexParserConstants.AND:
            return AND;
        case RenriBexParserConstants.OR:
            return OR;
        case RenriBexParserConstants.NE:
            return NOT_EQUAL;
        case RenriBexParserConstants.EQ:
            return EQUAL;
        case RenriBexParserConstants.GT:
            return GREATER_THAN;
        case RenriBexParserConstants.GE:
            return GREATER_OR_EQUAL;
        case RenriBexParserConstants.LT:
            return LOWER_THAN;
        case RenriBexParserConstants.LE:
            return LOWER_OR_EQUAL;
        case RenriBexParserConstants.PLUS:
            return PLUS;
        case RenriBexParserConstants.MINUS:
            return MINUS;
        case RenriBexParserConstants.STAR:
            return MULTIPLY;
        case RenriBexParserConstants.SLASH:
            return DIVIDE;
        case RenriBexParserConstants.MOD:
            return MODULO;
        case RenriBexParserConstants.NOT:
            return NOT;

        case RenriBexParserConstants.TDM_FUNCTION:
            return TDM_FUNCTION;
        case RenriBexParserConstants.JAVA_FUNCTION:
            return JAVA_FUNCTION;

        case RenriBexParserConstants.VARIABLE:
            return VARIABLE;

        case RenriBexParserConstants.AVRO_LOC:
            return AVRO_LOC;

        case RenriBexParserConstants.STRING_LITERAL:
            return STRING_LITERAL;
        case RenriBexParserConstants.BOOLEAN_LITERAL:
            return BOOLEAN_LITERAL;
        case RenriBexParserConstants.NULL_LITERAL:
            return NULL_LITERAL;
        case RenriBexParserConstants.LONG_LITERAL:
            return LONG_LITERAL;
        case RenriBexParserConstants.DOUBLE_LITERAL:
            return DOUBLE_LITERAL;
        case RenriBexParserConstants.BYTES_LITERAL:
            return BYTES_LITERAL;
        case RenriBexParserConstants.DATE_LITERAL:
            return DATE_LITERAL;
        case RenriBexParserConstants.TIME_LITERAL:
            return TIME_LITERAL;
        case RenriBexParserConstants.DATE_TIME_LITERAL:
            return DATE_TIME_LITERAL;

        // Any token without a case throws IllegalArgumentException, with the token number as the
        // message argument, so callers never receive null.
        default:
            throw new IllegalArgumentException(
                    Messages.getMessage("RenriBex.model.node.token.type.invalid", Integer.valueOf(tokenType))); //$NON-NLS-1$
        }
    }
}
