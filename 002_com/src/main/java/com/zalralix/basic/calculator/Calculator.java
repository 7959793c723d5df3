/*
 * Evaluates an arithmetic expression: decimal numbers, + - * /, unary minus and parentheses,
 * with the usual precedence. The expression is turned into postfix order when the calculator is
 * made, and getResult works it out on a stack of BigDecimal values; an expression that lacks an
 * operand gives EmptyStackException there. Division keeps 34 significant digits.
 */
package com.zalralix.basic.calculator;

import com.zalralix.basic.interfaces.ICalculator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

public class Calculator implements ICalculator
{
    /** The expression in postfix order: BigDecimal operands and Character operators ('~' is unary minus). */
    private final List<Object> postfix = new ArrayList<Object>();

    /**
     * Converts the infix expression to postfix at once, so a bad character or an unmatched
     * parenthesis throws here, while a missing operand only shows up in getResult. For example,
     * "2*(3+4)" becomes 2 3 4 + *.
     */
    public Calculator(String expression) throws Exception
    {
        Stack<Character> ops = new Stack<Character>();
        // True at the start and after '(' or an operator; a '-' seen while it is true is a sign,
        // not a subtraction.
        boolean expectOperand = true;
        int i = 0;
        while (i < expression.length())
        {
            char c = expression.charAt(i);
            if (Character.isWhitespace(c))
            {
                i++;
            }
            else if (Character.isDigit(c) || c == '.')
            {
                int start = i;
                // Gathers a whole run of digits and dots into one number; a run such as "1.2.3" is
                // rejected by the BigDecimal constructor with NumberFormatException.
                while (i < expression.length() && (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.'))
                    i++;
                postfix.add(new BigDecimal(expression.substring(start, i)));
                expectOperand = false;
            }
            else if (c == '(')
            {
                ops.push(c);
                i++;
                expectOperand = true;
            }
            else if (c == ')')
            {
                // Sends out every operator pushed since the matching '(', which is then dropped
                // without reaching the output.
                while (!ops.isEmpty() && ops.peek() != '(')
                    postfix.add(ops.pop());
                if (ops.isEmpty())
                    throw new Exception("Unbalanced ')' in " + expression);
                ops.pop();
                i++;
                expectOperand = false;
            }
            else if ("+-*/".indexOf(c) >= 0)
            {
                // A unary minus is pushed as '~' without first popping anything, because it comes
                // before its operand. For "2*-3" the '*' stays on the stack, giving 2 3 ~ * = -6.
                char op = (c == '-' && expectOperand) ? '~' : c;
                if (op != '~')
                    while (!ops.isEmpty() && ops.peek() != '(' && precedence(ops.peek()) >= precedence(op))
                        postfix.add(ops.pop());
                ops.push(op);
                i++;
                expectOperand = true;
            }
            else
            {
                throw new Exception("Unexpected '" + c + "' in " + expression);
            }
        }
        // Whatever operators are still on the stack follow in reverse order; a '(' left here was
        // never closed.
        while (!ops.isEmpty())
        {
            char op = ops.pop();
            if (op == '(')
                throw new Exception("Unbalanced '(' in " + expression);
            postfix.add(op);
        }
    }

    /**
     * '~' binds tightest, so "-2*3" gives 2 ~ 3 * = -6. '(' never reaches this method because the
     * popping loops stop at it.
     */
    private static int precedence(char op)
    {
        switch (op)
        {
            case '~':
                return 3;
            case '*':
            case '/':
                return 2;
            default:
                return 1;
        }
    }

    public BigDecimal getResult() throws EmptyStackException
    {
        Stack<BigDecimal> stack = new Stack<BigDecimal>();
        for (Object item : postfix)
        {
            if (item instanceof BigDecimal)
            {
                stack.push((BigDecimal) item);
                continue;
            }
            // Anything in the list that is not a number is an operator character.
            char op = (Character) item;
            if (op == '~')
            {
                stack.push(stack.pop().negate());
                continue;
            }
            // The right operand comes off first because it was pushed last. For "8/2" the stack is
            // [8, 2], so right is 2 and left is 8.
            BigDecimal right = stack.pop();
            BigDecimal left = stack.pop();
            switch (op)
            {
                case '+':
                    stack.push(left.add(right));
                    break;
                case '-':
                    stack.push(left.subtract(right));
                    break;
                case '*':
                    stack.push(left.multiply(right));
                    break;
                default:
                    // Rounds the quotient to 34 significant digits, so 1/3 gives 0.333… with 34
                    // threes. A zero divisor throws ArithmeticException.
                    stack.push(left.divide(right, MathContext.DECIMAL128));
                    break;
            }
        }
        // For an empty or all-blank expression nothing was ever pushed, so this pop throws
        // EmptyStackException.
        return stack.pop();
    }
}
