/*
 * Accumulates the parts of one rule: its name, existence tests on object types, Java condition
 * text, asserts, and Java action and undo-action text. generateRuleClass emits them as rule-class
 * source text, and clear resets the builder for reuse.
 */
package com.zalralix.rules.interfaces;

//------------------------------------------------------------------------------
//interface IOMRuleBuilder
//builds a single rule class
//------------------------------------------------------------------------------
public interface IOMRuleBuilder {

    void clear();

    void setName( String ruleName );

    void addExists ( String objectType, String keyIndex, String keyValue );
    void addNotExists ( String objectType );

    void addJavaCondition(String condition);
    void addAssert ( String objectName,  String objectKeyName );

    void addJavaAction( String action );
    void addJavaUndoAction ( String undoAction );

    String generateRuleClass( String clazzName );
}
