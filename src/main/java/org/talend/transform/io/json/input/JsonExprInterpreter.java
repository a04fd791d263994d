package org.talend.transform.io.json.input;

import org.talend.transform.io.json.model.JsonModel;
import org.talend.transform.io.json.model.JsonPrimitiveModel;

/**
 * Evaluates the expressions of the models and keeps the values they refer to.
 */
public interface JsonExprInterpreter {

    /**
     * @return the value of the model's isPresent expression
     */
    boolean evalIsPresent(JsonModel<?> model);

    /**
     * Runs the model's util expression.
     */
    void evalUtilExpression(JsonModel<?> model);

    /**
     * Keeps the value read for an operand model.
     */
    void storeEmittedOperandValue(JsonPrimitiveModel<?> model, String saxValue);

    /**
     * Keeps the value of an operand model while an alternative is tried, over the values read.
     */
    void storeTransientOperandValue(JsonPrimitiveModel<?> model, String saxValue);

    /**
     * Drops the values kept while an alternative was tried.
     */
    void cleanTransientOperandValues();
}
