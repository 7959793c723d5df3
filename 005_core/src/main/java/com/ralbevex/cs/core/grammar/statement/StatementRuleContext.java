/*
 * Common superclass of the generated statementParser contexts (the grammar's contextSuperClass).
 * The parser is generated without listener dispatch, since statementListener is kept beside it,
 * so this class passes ParseTreeWalker's enter and exit calls on to the listener's method for the
 * context's rule.
 */
package com.ralbevex.cs.core.grammar.statement;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * The generated contexts for each rule extend this class and override getRuleIndex. The base
 * ParserRuleContext returns -1 from getRuleIndex, so a bare StatementRuleContext matches no case
 * and makes no listener call.
 */
public class StatementRuleContext extends ParserRuleContext {

    public StatementRuleContext() {
    }

    /**
     * Used by the generated contexts, which pass the enclosing context and the state that invoked
     * the rule.
     */
    public StatementRuleContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // ParseTreeWalker calls enterEveryRule itself before this method, so any other listener
        // still sees each context; only the rule-specific calls are skipped.
        if (!(listener instanceof statementListener)) return;
        statementListener l = (statementListener) listener;
        // Each cast depends on the generated context class that belongs to that rule index. A rule
        // added to the grammar needs a case here and in exitRule, or its listener methods are
        // never called.
        switch (getRuleIndex()) {
            case statementParser.RULE_statement: l.enterStatement((statementParser.StatementContext) this); break;
            case statementParser.RULE_key: l.enterKey((statementParser.KeyContext) this); break;
            case statementParser.RULE_nestedstatement: l.enterNestedstatement((statementParser.NestedstatementContext) this); break;
            case statementParser.RULE_nestedfieldall: l.enterNestedfieldall((statementParser.NestedfieldallContext) this); break;
            case statementParser.RULE_fieldall: l.enterFieldall((statementParser.FieldallContext) this); break;
            case statementParser.RULE_nestedthisall: l.enterNestedthisall((statementParser.NestedthisallContext) this); break;
            case statementParser.RULE_thisall: l.enterThisall((statementParser.ThisallContext) this); break;
            case statementParser.RULE_nestedfield: l.enterNestedfield((statementParser.NestedfieldContext) this); break;
            case statementParser.RULE_field: l.enterField((statementParser.FieldContext) this); break;
            case statementParser.RULE_alias: l.enterAlias((statementParser.AliasContext) this); break;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        // Mirrors enterRule. The walker calls this before exitEveryRule, so rule-specific exits
        // run first.
        if (!(listener instanceof statementListener)) return;
        statementListener l = (statementListener) listener;
        switch (getRuleIndex()) {
            case statementParser.RULE_statement: l.exitStatement((statementParser.StatementContext) this); break;
            case statementParser.RULE_key: l.exitKey((statementParser.KeyContext) this); break;
            case statementParser.RULE_nestedstatement: l.exitNestedstatement((statementParser.NestedstatementContext) this); break;
            case statementParser.RULE_nestedfieldall: l.exitNestedfieldall((statementParser.NestedfieldallContext) this); break;
            case statementParser.RULE_fieldall: l.exitFieldall((statementParser.FieldallContext) this); break;
            case statementParser.RULE_nestedthisall: l.exitNestedthisall((statementParser.NestedthisallContext) this); break;
            case statementParser.RULE_thisall: l.exitThisall((statementParser.ThisallContext) this); break;
            case statementParser.RULE_nestedfield: l.exitNestedfield((statementParser.NestedfieldContext) this); break;
            case statementParser.RULE_field: l.exitField((statementParser.FieldContext) this); break;
            case statementParser.RULE_alias: l.exitAlias((statementParser.AliasContext) this); break;
        }
    }
}
