/*
 * A search over asset tables being built: asset managers add the tables they read and the
 * conditions their searchable fields give (each with '?' for its values), and the search then
 * runs as one prepared statement whose values are parameters, rows sorted by the order given.
 */
package com.zalralix.xcelerate.asset;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

/**
 * An asset search.
 */
public class SearchObject {

    private final List<String> tables = new ArrayList<String>();
    private final List<String> conditions = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();
    private String order;

    /** Adds a table the search reads, once. */
    public void addTable(String table) {
        if (!tables.contains(table))
            tables.add(table);
    }

    /** Adds a condition that every row must meet, with the values of its '?' placeholders. */
    public void addCondition(String condition, String... conditionValues) {
        conditions.add(condition);
        Collections.addAll(values, conditionValues);
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public List<String> getTables() {
        return Collections.unmodifiableList(tables);
    }

    public List<String> getConditions() {
        return Collections.unmodifiableList(conditions);
    }

    /** The statement selecting the columns (such as "Page.id,Page.name"). */
    public String getSql(String columns) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ");
        for (int i = 0; i < tables.size(); i++)
            sql.append(i > 0 ? "," : "").append(tables.get(i));
        for (int i = 0; i < conditions.size(); i++)
            sql.append(i > 0 ? " AND (" : " WHERE (").append(conditions.get(i)).append(")");
        if (order != null && order.length() > 0)
            sql.append(" ORDER BY ").append(order);
        return sql.toString();
    }

    /** Runs the search; null when it fails (errno tells why). */
    public IList run(ICS ics, String columns) {
        PreparedStmt stmt = new PreparedStmt(getSql(columns), new ArrayList<String>(tables));
        for (int i = 0; i < values.size(); i++)
            stmt.setElement(i, Types.VARCHAR);
        StatementParam param = stmt.newParam();
        for (int i = 0; i < values.size(); i++)
            param.setString(i, values.get(i));
        return ics.SQL(stmt, param, true);
    }
}
