/*
 * Parses select-clause text with the generated lexer and parser, walks the tree with
 * SelectClauseListener, and returns the resulting key map, or throws IllegalArgumentException on
 * any syntax error.
 */
package com.ralbevex.cs.core.grammar.statement;

import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

public class Statement{

    public static Map<KeyHolder, Object> parse(String statementText){
        SelectClauseListener listener = new SelectClauseListener();
        ANTLRInputStream input = new ANTLRInputStream(statementText);
        statementLexer lexer = new statementLexer(input);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		statementParser parser = new statementParser(tokens);
        VerboseSyntaxErrorListener errorListener = new VerboseSyntaxErrorListener();
        // Drops the default console listener, so syntax errors are only recorded by errorListener.
        parser.removeErrorListeners();
        parser.addErrorListener(errorListener);
		ParseTree tree = parser.statement();
		ParseTreeWalker walker = new ParseTreeWalker();
        walker.walk(listener, tree);
		// Checked only after the walk, which still runs over an error-recovered tree; the message
		// is the last error recorded.
		if (errorListener.errorsFound()) {
			throw new IllegalArgumentException(errorListener.getErrorMessage());
		}

        return listener.getSelectClauseMap();
    }
}
