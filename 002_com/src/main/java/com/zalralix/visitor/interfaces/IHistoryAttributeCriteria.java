/*
 * Name/value iterator of column conditions, set as expression strings or objects, tied to one
 * history attribute definition.
 */
package com.zalralix.visitor.interfaces;

/**
 Name/value criteria used to select history attribute values.
 */
public interface IHistoryAttributeCriteria extends INameValueIterator {

    public IHistoryAttributeDef getHistoryAttributeDef();

    public boolean    set(String col, String expression);
    public boolean    set(String col, Object value);
}
