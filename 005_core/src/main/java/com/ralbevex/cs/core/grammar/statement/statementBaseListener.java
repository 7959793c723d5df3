/*
 * Gives an empty body for every callback of statementListener, so a subclass overrides only the
 * rules it handles; SelectClauseListener calls these bodies through super before doing its own
 * work. ParseTreeWalker calls a rule's enter method on the way down the tree and its exit method
 * after all of its children.
 */
package com.ralbevex.cs.core.grammar.statement;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link statementListener},
 * which can be extended to create a listener which only needs to handle a subset
 * of the available methods.
 */
public class statementBaseListener implements  statementListener {
	@Override public void enterField(@NotNull statementParser.FieldContext ctx) { }
	@Override public void exitField(@NotNull statementParser.FieldContext ctx) { }

	@Override public void enterNestedfield(@NotNull statementParser.NestedfieldContext ctx) { }
	@Override public void exitNestedfield(@NotNull statementParser.NestedfieldContext ctx) { }

	/**
	 * statement is the rule Statement.parse starts from, so these two calls bracket every other
	 * rule callback in a walk.
	 */
	@Override public void enterStatement(@NotNull statementParser.StatementContext ctx) { }
	@Override public void exitStatement(@NotNull statementParser.StatementContext ctx) { }

	@Override public void enterNestedfieldall(@NotNull statementParser.NestedfieldallContext ctx) { }
	@Override public void exitNestedfieldall(@NotNull statementParser.NestedfieldallContext ctx) { }

	@Override public void enterAlias(@NotNull statementParser.AliasContext ctx) { }
	@Override public void exitAlias(@NotNull statementParser.AliasContext ctx) { }

	@Override public void enterFieldall(@NotNull statementParser.FieldallContext ctx) { }
	@Override public void exitFieldall(@NotNull statementParser.FieldallContext ctx) { }

	@Override public void enterNestedstatement(@NotNull statementParser.NestedstatementContext ctx) { }
	@Override public void exitNestedstatement(@NotNull statementParser.NestedstatementContext ctx) { }

	@Override public void enterKey(@NotNull statementParser.KeyContext ctx) { }
	@Override public void exitKey(@NotNull statementParser.KeyContext ctx) { }

	@Override public void enterNestedthisall(@NotNull statementParser.NestedthisallContext ctx) { }
	@Override public void exitNestedthisall(@NotNull statementParser.NestedthisallContext ctx) { }

	@Override public void enterThisall(@NotNull statementParser.ThisallContext ctx) { }
	@Override public void exitThisall(@NotNull statementParser.ThisallContext ctx) { }

	/**
	 * The walker calls enterEveryRule before the rule-specific enter method and exitEveryRule
	 * after the rule-specific exit method.
	 */
	@Override public void enterEveryRule(@NotNull ParserRuleContext ctx) { }
	@Override public void exitEveryRule(@NotNull ParserRuleContext ctx) { }
	/**
	 * visitTerminal fires for each token leaf; visitErrorNode fires for tokens the parser handled
	 * while recovering from a syntax error.
	 */
	@Override public void visitTerminal(@NotNull TerminalNode node) { }
	@Override public void visitErrorNode(@NotNull ErrorNode node) { }
}
