/*
 * Builds query conditions from an attribute name, an operator and either one value or a list of
 * values, and chains them onto an existing condition with OR or AND. Each helper wraps one
 * ConditionExpressionImpl in a SimpleCondition. The or and and helpers build that new condition
 * first and then delegate to the given condition's own or/and, so their result is whatever that
 * Condition returns. The list overloads are picked by the static type of the argument, so a List
 * held in an Object variable goes to the single-value form.
 */
package oracle.ralbevex.api;

import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionExpressionImpl;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.SimpleCondition;

import java.util.List;

/**
 * A factory for {@link Condition} instances. 
 * 
 *
 */
public class ConditionBuilder {

    /**
     * Create a condition with attribute name, operator type and value.
     * 
     * @param attrName attribute name
     * @param type operator type
     * @param value the value that attribute data has to fulfill with the operator specified
     * @return a condition
     */
    public static Condition createCondition(String attrName, OpTypeEnum type, Object value) {
        // No check is made on attrName, type or value here; they go into the expression as given.
        return new SimpleCondition(new ConditionExpressionImpl(attrName, type,
                value));
    }

    /**
     * Adds the condition specified by attribute name, operator type and value as OR.
     * 
     * @param self the condition to extend
     * @param attrName attribute name
     * @param type operator type
     * @param value a value that the data has to fulfill
     * @return a condition
     */
    public static Condition or(Condition self, String attrName, OpTypeEnum type, Object value) {
        // self must not be null because or is invoked on it; for example or(c, "name", op, v)
        // returns c.or(name op v), leaving the combining to c.
        return self.or(createCondition(attrName, type, value));
    }

    /**
     * Adds the condition specified an AND operation of the parameters passed in and self.
     *  
     * @param attrName attribute name
     * @param type operator type
     * @param value the value that attribute data has to fulfill with the operator specified
     * @return a condition representing self AND (attrName opType value)
     */
    public static Condition and(Condition self, String attrName, OpTypeEnum type, Object value) {
        // Same shape as or: self must not be null, and for example and(c, "name", op, v) returns
        // c.and(name op v).
        return self.and(createCondition(attrName, type, value));
    }

    
    /**
     * Create a condition with attribute name, operator type and values.
     * 
     * @param attrName attribute name
     * @param type operator type
     * @param values a list of the values that attribute data has to fulfill
     * @return a condition
     */
    public static Condition createCondition(String attrName, OpTypeEnum type, List values) {
        // Same as the single-value form, but the whole list becomes the expression's operand.
        return new SimpleCondition(new ConditionExpressionImpl(attrName, type,
                values));
    }

    /**
     * Adds the condition specified by attribute name, operator and value as OR.
     * 
     * @param self the condition to extend
     * @param attrName attribute name
     * @param type operator type
     * @param values a list of the values that the data has to fulfill
     * @return a condition
     */
    public static Condition or(Condition self, String attrName, OpTypeEnum type, List values) {
        // List variant of or; self must not be null and receives the new condition through its own
        // or.
        return self.or(createCondition(attrName, type, values));
    }

    /**
     * Adds the condition specified an AND operation of the parameters passed in and self.
     *  
     * @param attrName attribute name
     * @param type operator type
     * @param values the Values that attribute data has to fulfill with the operator specified
     * @return a condition representing self AND (attrName opType value)
     */
    public static Condition and(Condition self, String attrName, OpTypeEnum type, List values) {
        // List variant of and; self must not be null and receives the new condition through its
        // own and.
        return self.and(createCondition(attrName, type, values));
    }

}
