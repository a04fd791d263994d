package org.talend.transform.expression.language.interpreter;

import java.io.StringReader;

import renribex.ParseException;
import renribex.RenriBexParser;
import renribex.TokenMgrError;

/**
 * Parses expression texts into {@link ExprParseTree}s.
 */
public class ExprParseTreeFactory {

    /**
     * @throws AvroExprException when the text is not a valid expression; the message tells where
     */
    public ExprParseTree createParseTree(String expression) {
        // A new parser is built for each text. TokenMgrError is a lexer Error, not an exception,
        // so it is caught explicitly to report bad tokens the same way as bad syntax.
        try {
            return new ExprParseTree(new RenriBexParser(new StringReader(expression)).Root());
        } catch (ParseException | TokenMgrError e) {
            throw new AvroExprException(Messages.getMessage("ExprParseTreeFactory.syntaxError", expression, e.getMessage()), e); //$NON-NLS-1$
        }
    }
}
