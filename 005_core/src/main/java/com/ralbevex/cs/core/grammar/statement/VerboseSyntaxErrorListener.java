/*
 * Records parser syntax errors so Statement can turn them into a single exception after parsing.
 */
package com.ralbevex.cs.core.grammar.statement;

import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

public class VerboseSyntaxErrorListener extends BaseErrorListener {

    private boolean errorsFound;
    private String errorMessage;

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
        errorsFound = true;
		final List<String> stack = ((Parser) recognizer).getRuleInvocationStack();
		Collections.reverse(stack);
        errorMessage = "rule stack: " + stack + "line " + line + ":" + charPositionInLine + " at " + offendingSymbol + ": " + msg;
    }

    public boolean errorsFound() {
        return errorsFound;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
