/*
 * The visitor data manager that mwb.visitordatamanagerclass names: the visitor data of the current
 * visitor of the request, read and written through the visitor data connection of the ICS.
 * Aliases and access ids are kept under their access key, scalar data and objects under the scalar
 * attribute, and history records under the history attribute, one field per list column. Dates
 * are the long timestamps the connection stores.
 */
package com.zalralix.gator.visitordata;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IVisitorDataManager;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IHistoryAttributeCriteria;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import java.math.BigDecimal;

/**
 * Visitor data of the current visitor.
 */
public class VisitorDataManager implements IVisitorDataManager
{
    /**
     * The ICS of the request, and the only state kept; each method asks VisitorDataFactory again
     * for the connection and the current visitor id through it.
     */
    private final ICS ics;

    public VisitorDataManager(ICS ics)
    {
        this.ics = ics;
    }

    /**
     * Looked up on every call, so the methods that need it for several steps hold it in a local
     * and make all those steps on one connection.
     */
    private IVisitorDataConnection connection()
    {
        return VisitorDataFactory.getConnection(ics);
    }

    /**
     * Error messages call this again, so building a message looks the visitor id up once more.
     */
    private String visitor()
    {
        return VisitorDataFactory.getCurrentVisitorID(ics);
    }

    public void setAlias(String key, String value) throws AssetException
    {
        // A false result from the connection is turned into an AssetException naming the key and
        // the visitor.
        if (!connection().setAlias(visitor(), key, value))
            throw new AssetException("Cannot set the alias " + key + " of visitor " + visitor());
    }

    public String getAlias(String key) throws AssetException
    {
        return connection().getAlias(visitor(), key);
    }

    /**
     * Access ids are stored and read by key alone; unlike aliases, the current visitor is not
     * passed.
     */
    public void setAccessID(String key, String value) throws AssetException
    {
        connection().setAccessID(key, value);
    }

    public String getAccessID(String key) throws AssetException
    {
        return connection().getAccessID(key);
    }

    public String getScalarDatum(String attribute) throws AssetException
    {
        // Shares loadScalarObject, so an absent attribute and a stored null both give null;
        // otherwise the value's toString.
        Object value = loadScalarObject(attribute);
        return value == null ? null : value.toString();
    }

    public void setScalarDatum(String attribute, String value) throws AssetException
    {
        IVisitorDataConnection conn = connection();
        // The definition supplies the type the string is converted to; an unknown attribute throws
        // before anything is written.
        IScalarAttributeDef def = conn.getScalarAttributeDef(attribute);
        if (def == null)
            throw new AssetException("No scalar attribute " + attribute);
        // When Utilities.goodString rejects the value, null is stored in place of a converted
        // value.
        IAttributeValue attributeValue = Utilities.goodString(value) ? conn.createAttributeValue(def.getType(), value) : null;
        if (!conn.setScalarValue(visitor(), attribute, attributeValue))
            throw new AssetException("Cannot set the scalar attribute " + attribute + " of visitor " + visitor());
    }

    public void removeScalarDatum(String attribute) throws AssetException
    {
        if (!connection().removeScalarValue(visitor(), attribute))
            throw new AssetException("Cannot remove the scalar attribute " + attribute + " of visitor " + visitor());
    }

    public Object loadScalarObject(String attribute) throws AssetException
    {
        IAttributeValue value = connection().getScalarValue(visitor(), attribute);
        // A missing value and one whose isNull is true are both returned as null.
        return value == null || value.isNull() ? null : value.getValue();
    }

    public void saveScalarObject(String attribute, Object value) throws AssetException
    {
        IVisitorDataConnection conn = connection();
        // No attribute definition is looked up here; the object is wrapped as it is.
        if (!conn.setScalarValue(visitor(), attribute, conn.createAttributeValue(value)))
            throw new AssetException("Cannot save the scalar object " + attribute + " of visitor " + visitor());
    }

    /** Records one history record whose fields are the columns of the current row of values. */
    public void recordHistoryDatum(String attribute, IList values) throws AssetException
    {
        IVisitorDataConnection conn = connection();
        IHistoryAttributeValue record = conn.createHistoryAttributeValue(attribute);
        // A null record from the connection is reported as an unknown history attribute.
        if (record == null)
            throw new AssetException("No history attribute " + attribute);
        try
        {
            // A null list gives a record with no fields set; each column name must name a history
            // field, and its value is read by that name from the list's current row.
            for (int c = 0; values != null && c < values.numColumns(); c++)
            {
                String field = values.getColumnName(c);
                IHistoryAttributeFieldDef def = conn.getHistoryAttributeFieldDef(field);
                if (def == null)
                    throw new AssetException("No history field " + field + " in " + attribute);
                // The column's value is converted to the type of the field's definition.
                record.setFieldValue(def, conn.createAttributeValue(def.getType(), values.getValue(field)));
            }
        }
        catch (NoSuchFieldException e)
        {
            // A NoSuchFieldException raised while the fields are filled surfaces as an
            // AssetException.
            throw new AssetException(e);
        }
        // The insert comes only after every field is set, so a bad column throws and records
        // nothing.
        if (!conn.insertHistoryAttribute(visitor(), record))
            throw new AssetException("Cannot record the history attribute " + attribute + " of visitor " + visitor());
    }

    private IHistoryAttributeCriteria criteria(IVisitorDataConnection conn, String attribute, IList constraints)
    {
        // Without constraints the criteria select on the attribute alone.
        return constraints == null ? conn.createHistoryAttributeCriteria(attribute)
                : conn.createHistoryAttributeCriteria(attribute, constraints);
    }

    public int getHistoryDatumCount(String attribute, long startDate, long endDate, IList constraints) throws AssetException
    {
        IVisitorDataConnection conn = connection();
        // The start and end dates are passed through unchanged, as the long timestamps the
        // connection stores.
        return conn.getCountOfHistoryAttribute(visitor(), attribute, criteria(conn, attribute, constraints), startDate, endDate);
    }

    public String getHistoryDatumSum(String attribute, long startDate, long endDate, IList constraints, String field) throws AssetException
    {
        IVisitorDataConnection conn = connection();
        BigDecimal sum = conn.getSumForTimePeriodOfHistoryAttribute(visitor(), attribute, field,
                criteria(conn, attribute, constraints), startDate, endDate);
        // Null when the connection returns no sum; otherwise the BigDecimal's string form.
        return sum == null ? null : sum.toString();
    }

    public long getHistoryDatumEarliestTimestamp(String attribute, long startDate, long endDate, IList constraints) throws AssetException
    {
        IVisitorDataConnection conn = connection();
        // Same criteria and date range as the count, but answers the oldest matching timestamp.
        return conn.getOldestHistoryTimestamp(visitor(), attribute, criteria(conn, attribute, constraints), startDate, endDate);
    }

    public long getHistoryDatumLatestTimestamp(String attribute, long startDate, long endDate, IList constraints) throws AssetException
    {
        IVisitorDataConnection conn = connection();
        return conn.getNewestHistoryTimestamp(visitor(), attribute, criteria(conn, attribute, constraints), startDate, endDate);
    }

    /** Removes the data of the visitors not active since startDate. */
    public void flushInactiveData(long startDate) throws AssetException
    {
        // This acts on all inactive visitors, not the current one; the timestamp is passed as its
        // decimal string, so 1000 becomes "1000".
        connection().removeInactiveVisitors(Long.toString(startDate));
    }

    /** Merges the linked visitors not active since startDate. */
    public void mergeInactiveVisitors(long startDate) throws AssetException
    {
        // Takes the same decimal-string timestamp as flushInactiveData and likewise acts beyond
        // the current visitor.
        connection().mergeLinkedVisitors(Long.toString(startDate));
    }
}
