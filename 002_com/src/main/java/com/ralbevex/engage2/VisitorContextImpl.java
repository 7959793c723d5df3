/*
 * The asset API's visitor context over the visitor data connection of the ICS: the scalar
 * attributes and the history records of one visitor, kept in the visitor data tables. The
 * attribute VisitorContext.VISITOR_ID reads the visitor's id. linkWith gives this visitor and the
 * other one the same alias, so that their history is read together.
 */
package com.ralbevex.engage2;

import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.VisitorContext;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.INameValueIterator;
import com.zalralix.visitor.interfaces.IObjectIterator;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Visitor context of one visitor id.
 */
public class VisitorContextImpl implements VisitorContext {

    private final ICS ics;
    /**
     * Every read and write of this context goes to this one visitor id.
     */
    private final String visitorId;

    public VisitorContextImpl(ICS ics, String visitorId) {
        this.ics = ics;
        this.visitorId = visitorId;
    }

    private IVisitorDataConnection connection() {
        // The connection is fetched from the ICS on each call, not held by the context.
        return VisitorDataFactory.getConnection(ics);
    }

    public void setAttribute(String name, String value) throws AssetAccessException {
        IVisitorDataConnection conn = connection();
        IScalarAttributeDef def = conn.getScalarAttributeDef(name);
        // An attribute name with no definition is rejected before anything is written.
        if (def == null) {
            throw new AssetAccessException("Scalar attribute " + name + " is not defined");
        }
        // A null or blank value passes null to setScalarValue instead of a value built with the
        // attribute's type.
        IAttributeValue attrValue = Utilities.goodString(value) ? conn.createAttributeValue(def.getType(), value) : null;
        // A false result from the store becomes an exception.
        if (!conn.setScalarValue(visitorId, name, attrValue)) {
            throw new AssetAccessException("Could not set scalar attribute " + name + " for visitor " + visitorId);
        }
    }

    public String getAttribute(String name) throws AssetAccessException {
        // VISITOR_ID is answered from the field without asking the store. Other names give null
        // when the visitor has no value for them.
        if (VISITOR_ID.equals(name)) {
            return visitorId;
        }
        IAttributeValue value = connection().getScalarValue(visitorId, name);
        return value != null ? value.toString() : null;
    }

    public void setHistoryAttribute(String name, Map<String, String> values) throws AssetAccessException {
        IVisitorDataConnection conn = connection();
        IHistoryAttributeValue history = conn.createHistoryAttributeValue(name);
        // A null record means the history attribute has no definition.
        if (history == null) {
            throw new AssetAccessException("History attribute " + name + " is not defined");
        }
        // With a null map, a record with no field values set is inserted.
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                IHistoryAttributeFieldDef field = conn.getHistoryAttributeFieldDef(entry.getKey());
                // An unknown field name aborts before the insert, so nothing is recorded for this
                // call.
                if (field == null) {
                    throw new AssetAccessException("History field " + entry.getKey() + " of " + name + " is not defined");
                }
                history.setFieldValue(field, Utilities.goodString(entry.getValue())
                        ? conn.createAttributeValue(field.getType(), entry.getValue()) : null);
            }
        }
        if (!conn.insertHistoryAttribute(visitorId, history)) {
            throw new AssetAccessException("Could not record history attribute " + name + " for visitor " + visitorId);
        }
    }

    public int getHistoryCount(String name, long from, long to) throws AssetAccessException {
        // The count covers the records of this name from from to to.
        return connection().getCountOfHistoryAttribute(visitorId, name, null, from, to);
    }

    public double getHistorySum(String name, String field, long from, long to) throws AssetAccessException {
        BigDecimal sum = connection().getSumForTimePeriodOfHistoryAttribute(visitorId, name, field, null, from, to);
        // When the store returns no sum, 0 is returned.
        return sum != null ? sum.doubleValue() : 0d;
    }

    public List<Map<String, String>> getHistory(String name, long from, long to) throws AssetAccessException {
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        IObjectIterator records = connection().getHistoryAttributeValues(visitorId, name, null, from, to);
        // With no records, an empty list is returned.
        if (records == null) {
            return ret;
        }
        // Rows are numbered from 1 and selected with gotorow before getObject reads them.
        for (int i = 1; i <= records.numRows(); i++) {
            records.moveToRow(IList.gotorow, i);
            IHistoryAttributeValue record = (IHistoryAttributeValue) records.getObject();
            Map<String, String> row = new HashMap<String, String>();
            INameValueIterator fields = record.getFieldValues();
            if (fields != null) {
                for (int f = 1; f <= fields.numRows(); f++) {
                    fields.moveToRow(IList.gotorow, f);
                    IAttributeValue value = fields.getValue();
                    // Each record becomes a new map from field name to value string, and a field
                    // without a value maps to null.
                    row.put(fields.getName(), value != null ? value.toString() : null);
                }
            }
            ret.add(row);
        }
        return ret;
    }

    public void linkWith(String otherVisitorId) throws AssetAccessException {
        IVisitorDataConnection conn = connection();
        // Both visitors get otherVisitorId as their VISITOR_ID alias. If the first call fails, the
        // second is not made; if the second fails, the alias from the first stays in place.
        if (!conn.setAlias(visitorId, VISITOR_ID, otherVisitorId) || !conn.setAlias(otherVisitorId, VISITOR_ID, otherVisitorId)) {
            throw new AssetAccessException("Could not link visitor " + visitorId + " with " + otherVisitorId);
        }
    }
}
