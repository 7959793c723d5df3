/*
 * Declares one enter and one exit callback for each rule of the statement grammar, for use with
 * ParseTreeWalker. The walker calls them in tree order, so a rule's exit comes only after the
 * callbacks of all its children; SelectClauseListener relies on this to pop a nested map only
 * after that statement's selections were added.
 */
package com.ralbevex.cs.core.grammar.statement;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link statementParser}.
 */
public interface statementListener extends ParseTreeListener {
	void enterField(@NotNull statementParser.FieldContext ctx);
	void exitField(@NotNull statementParser.FieldContext ctx);

	void enterNestedfield(@NotNull statementParser.NestedfieldContext ctx);
	void exitNestedfield(@NotNull statementParser.NestedfieldContext ctx);

	void enterStatement(@NotNull statementParser.StatementContext ctx);
	void exitStatement(@NotNull statementParser.StatementContext ctx);

	void enterNestedfieldall(@NotNull statementParser.NestedfieldallContext ctx);
	void exitNestedfieldall(@NotNull statementParser.NestedfieldallContext ctx);

	void enterAlias(@NotNull statementParser.AliasContext ctx);
	void exitAlias(@NotNull statementParser.AliasContext ctx);

	void enterFieldall(@NotNull statementParser.FieldallContext ctx);
	void exitFieldall(@NotNull statementParser.FieldallContext ctx);

	/**
	 * These two calls pair up for every nested statement, which keeps a listener's stack of
	 * contexts balanced across a full walk.
	 */
	void enterNestedstatement(@NotNull statementParser.NestedstatementContext ctx);
	void exitNestedstatement(@NotNull statementParser.NestedstatementContext ctx);

	void enterKey(@NotNull statementParser.KeyContext ctx);
	void exitKey(@NotNull statementParser.KeyContext ctx);

	void enterNestedthisall(@NotNull statementParser.NestedthisallContext ctx);
	void exitNestedthisall(@NotNull statementParser.NestedthisallContext ctx);

	void enterThisall(@NotNull statementParser.ThisallContext ctx);
	void exitThisall(@NotNull statementParser.ThisallContext ctx);
}
