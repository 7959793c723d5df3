/*
 * A visitor as a persistent named object: it holds aliases keyed by type, scalar attribute values
 * keyed by their definitions, and history records queried by definition, criteria and a start and
 * end date. Its scalar and history methods parallel IConnection's, but take definition objects
 * where IConnection takes visitor and attribute name strings.
 */
package com.zalralix.visitor.interfaces;

import java.math.BigDecimal;

/**
 Interface representing a Visitor.<P>
 */
public interface IVisitor extends IPersistentNamedObject {

    public static final String ALL_VISITORS = "all";

    /**
     * Each type holds one alias name: getAlias and removeAlias take only the type, while isAlias
     * checks a type and name pair.
     */
    public String             getAlias(String type);
    public void               setAlias(String type, String name);
    public void               removeAlias(String type);
    public boolean            isAlias(String type, String name);
    public INameValueIterator getAllAliases();

    public boolean          isScalarDefined(IScalarAttributeDef def);
    public IAttributeValue  getScalarValue(IScalarAttributeDef def);
    public void             setScalarValue(IScalarAttributeDef def, IAttributeValue value);
    public void             removeScalarValue(IScalarAttributeDef def);
    public INameValueIterator getScalarValues();

    public boolean          insertHistoryAttribute(IHistoryAttributeValue value);
    public IObjectIterator  getHistoryAttributeValues(IHistoryAttributeDef def,
                    IHistoryAttributeCriteria crit, long start_date, long end_date);
    public IHistoryAttributeValue getNewestHistoryAttribute(IHistoryAttributeDef def,
                    IHistoryAttributeCriteria crit, long start_date, long end_date);
    public long                   getNewestHistoryTimestamp(IHistoryAttributeDef def,
                    IHistoryAttributeCriteria crit, long start_date, long end_date);
    public IHistoryAttributeValue getOldestHistoryAttribute(IHistoryAttributeDef def,
                    IHistoryAttributeCriteria crit, long start_date, long end_date);
    public long                   getOldestHistoryTimestamp(IHistoryAttributeDef def,
                    IHistoryAttributeCriteria crit, long start_date, long end_date);
    public int                    getCountOfHistoryAttribute(IHistoryAttributeDef def,
                    IHistoryAttributeCriteria crit, long start_date, long end_date);
    /**
     * The sum takes a field definition naming the field to total, where IConnection takes a field
     * key string.
     */
    public BigDecimal             getSumForTimePeriodOfHistoryAttribute(IHistoryAttributeDef def,
                    IHistoryAttributeFieldDef fldDef, IHistoryAttributeCriteria crit, long start_date, long end_date);

    /**
     * removeInactiveVisitors takes a user string and mergeLinkedVisitors a cookie name;
     * setTimestamp takes no argument, unlike the history record's setTimestamp.
     */
    public void               removeInactiveVisitors(String user);
    public void               mergeLinkedVisitors(String cookiename);

    public void               setTimestamp();
}
