/*
 * Builds a nested map of select-clause keys while an ANTLR walker passes over a parsed statement.
 * A stack of maps tracks the nesting level: entering a nested statement stores a new map under
 * that statement's key and pushes it, each leaf selection goes into the top map with an empty
 * ValueHolder, and leaving the statement pops the map. Entries accumulate, so each walk needs a
 * new instance.
 */
package com.ralbevex.cs.core.grammar.statement;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.antlr.v4.runtime.misc.NotNull;

public class SelectClauseListener extends statementBaseListener {

   //Its a linked list of maps. maps are created on the entering of the nested statement context
    // and are removed from the queue on exiting it
    private LinkedList<Map<KeyHolder, Object>> contextQueue = new LinkedList<Map<KeyHolder, Object>>();

    /**
     * Without this root map, the first getLast call would throw NoSuchElementException on the
     * empty list.
     */
    public SelectClauseListener() {
       //the initial entry is the anchor for starting the key/ values in the current context (which is very important for
       //currently nested statement.
        contextQueue.addLast(new LinkedHashMap<KeyHolder, Object>());
    }

    /**
     * This should be called after walking the parse tree using statementListener.
     * This returns a map representing the list of selected columns (i,e.the things between SELECT and FROM) in the
     * search query.
     *
     * If the select clause represents a nested statement e.g. age= {select name} (name will be key here)
     *
     * this returns nested Map, whose keys are nested fields and values are {@link ValueHolder} instances.
     *
     * for nested statements, values are nested maps.
     *
     * @return the map of selected keys
     */
    public Map<KeyHolder, Object> getSelectClauseMap() {
        // Returns the top of the stack, which is the root map only when every nested statement
        // entered has also been exited.
        return contextQueue.getLast();
    }

    @Override
    public void exitNestedfield(@NotNull statementParser.NestedfieldContext ctx) {
        super.exitNestedfield(ctx);
        String fieldName = ctx.field().getText();
        statementParser.AliasContext aliasContext = ctx.alias();
        // The alias is the text of the alias rule's STRING token, or null when no alias is
        // present.
        String alias = null != aliasContext ? aliasContext.STRING().getText() : null;
        KeyHolder key = new KeyHolder();
        key.setFieldName(fieldName);
        key.setAlias(alias);
        contextQueue.getLast().put(key, new ValueHolder());
    }

    @Override
    public void enterNestedstatement(@NotNull statementParser.NestedstatementContext ctx) {
        super.enterNestedstatement(ctx);

        String fieldName = ctx.field().getText();
        statementParser.AliasContext aliasContext = ctx.alias();
        String alias = null != aliasContext ? aliasContext.STRING().getText() : null;
        KeyHolder key = new KeyHolder();
        key.setFieldName(fieldName);
        key.setAlias(alias);
        key.setNestedStatement(true);

        Map<KeyHolder, Object> currentContext = new LinkedHashMap<KeyHolder, Object>();
        contextQueue.getLast().put(key, currentContext);
        contextQueue.addLast(currentContext);
     }

    @Override
    public void exitNestedstatement(@NotNull statementParser.NestedstatementContext ctx) {
        super.exitNestedstatement(ctx);
        // Popping makes the enclosing map the target again; the inner map stays reachable as the
        // value stored on entry.
        contextQueue.removeLast();
    }

    @Override
    public void exitThisall(@NotNull statementParser.ThisallContext ctx) {
        super.exitThisall(ctx);

        // Every this.* uses the same shared key, so a second one at the same level replaces the
        // first entry instead of adding another.
        contextQueue.getLast().put(KeyHolder.THIS_ALL, new ValueHolder());
    }

    @Override
    public void exitFieldall(@NotNull statementParser.FieldallContext ctx) {
        super.exitFieldall(ctx);

        KeyHolder key = new KeyHolder();
        key.setFieldName(ctx.field().getText());
        key.setIsFieldAll(true);
        contextQueue.getLast().put(key, new ValueHolder());
    }

    @Override
    public void exitNestedthisall(@NotNull statementParser.NestedthisallContext ctx) {
        super.exitNestedthisall(ctx);
        // Guards both a missing alias rule and an alias rule without a STRING token, giving null
        // in either case.
        String alias = null == ctx.alias() ? null : null == ctx.alias().STRING() ? null: ctx.alias().STRING().getText();

        KeyHolder key = new KeyHolder();

        key.setIsNestedThisAll(true);
        key.setAlias(alias);
        // getText joins all token text of the rule without whitespace, so the field name includes
        // the alias text when an alias is present.
        key.setFieldName(ctx.getText());
        contextQueue.getLast().put(key, new ValueHolder());
    }

    @Override
    public void exitNestedfieldall(@NotNull statementParser.NestedfieldallContext ctx) {
        super.exitNestedfieldall(ctx);
        String alias = null == ctx.alias() ? null : null == ctx.alias().STRING() ? null: ctx.alias().STRING().getText();
        KeyHolder key = new KeyHolder();

        key.setFieldName(ctx.field().getText());
        key.setIsNestedFieldAll(true);
        key.setAlias(alias);
        contextQueue.getLast().put(key, new ValueHolder());
    }

    /**
     * Empty marker value for leaf selections; nested statements map to a map instead, which is how
     * a reader tells the two apart.
     */
    public static class ValueHolder {
    }
}
