/*
 * Gives rule code typed read access to visitor attributes and visitor history through one
 * IVisitorDataConnection, taken from the ICS at construction. Each operation comes as a family of
 * overloads. The shorter forms look up the current visitor ID from the connection's own ICS and
 * forward to the form that takes an explicit visitor. The forms without criteria forward null
 * criteria and zero start and end times. Only the fullest overload of each family calls the
 * connection, so every lookup in a family behaves the same. The scalar getters turn a null lookup
 * into the caller's default.
 */
package com.zalralix.visitor.ruleobjects;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.gator.ruleobjects.Util;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IHistoryAttributeCriteria;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;
import com.zalralix.visitor.objects.EngineObject;

import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.math.BigInteger;

public class VisitorData
    extends EngineObject
{
    public static final String ALL_VISITORS = "all";

    /**
     * Connection that every method delegates to; it is set once in the constructor and never
     * reassigned. Because it is transient, default Java serialization leaves it out of the stored
     * form.
     */
    private transient IVisitorDataConnection ivdc_ = null;
    
    public VisitorData(ICS ics)
    {
        super("VisitorData");
        
        // The connection is fetched once per instance, so all later calls, including the
        // current-visitor lookups, go through the ICS it was built from.
        ivdc_ = VisitorDataFactory.getConnection(ics);
    }

    /**
     * Resolves the current visitor from the connection's ICS, not from any ICS supplied later,
     * then asks the two-argument form.
     */
    public boolean isScalarDefined(String attribute)
    {
        return(isScalarDefined(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute));
    }
        
    public boolean isScalarDefined(String visitor,
                                   String attribute)
    {
        return(ivdc_.isScalarDefined(visitor, attribute));
    }
    
    /**
     * Shared by all the typed getters below; a null result from here is the only case in which a
     * getter returns its default instead of converting.
     */
    private IAttributeValue getScalarValue(String attribute)
    {
        return(getScalarValue(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute));
    }
        
    /**
     * For example, getScalarValueAsBoolean("x", false) returns false when the lookup gives null
     * and otherwise whatever getBoolean reports, so a stored false and a missing value look the
     * same to the caller.
     */
    public boolean getScalarValueAsBoolean(String attribute,
                                           boolean defaultValue)
    {
        IAttributeValue av = getScalarValue(attribute);
        if (av == null)
            return(defaultValue);

        return(av.getBoolean());
    }

    /**
     * The default covers only the null lookup; what getDouble does with a value of another type is
     * left to the IAttributeValue implementation.
     */
    public double getScalarValueAsDouble(String attribute,
                                           double defaultValue)
    {
        IAttributeValue av = getScalarValue(attribute);
        if (av == null)
            return(defaultValue);

        return(av.getDouble());
    }

    /**
     * A null default is allowed and is returned as is, so callers that pass null must handle a
     * null BigDecimal.
     */
    public BigDecimal getScalarValueAsMoney(String attribute,
                                            BigDecimal defaultValue)
    {
        IAttributeValue av = getScalarValue(attribute);
        if (av == null)
            return(defaultValue);

        return(av.getMoney());
    }
    
    public short getScalarValueAsShort(String attribute,
                                            short defaultValue)
    {
        IAttributeValue av = getScalarValue(attribute);
        if (av == null)
            return(defaultValue);

        return(av.getShort());
    }

    /**
     * For example, getScalarValueAsInt("visits", 0) yields 0 for a visitor with no value and the
     * stored number otherwise; short and long follow the same pattern.
     */
    public int getScalarValueAsInt(String attribute,
                                            int defaultValue)
    {
        IAttributeValue av = getScalarValue(attribute);
        if (av == null)
            return(defaultValue);

        return(av.getInt());
    }

    /**
     * Returns the caller's default only on a null lookup; an attribute value that is present is
     * always converted through getString.
     */
    public String getScalarValueAsString(String attribute,
                                            String defaultValue)
    {
        IAttributeValue av = getScalarValue(attribute);
        if (av == null)
            return(defaultValue);

        return(av.getString());
    }

    public long getScalarValueAsLong(String attribute,
                                            long defaultValue)
    {
        IAttributeValue av = getScalarValue(attribute);
        if (av == null)
            return(defaultValue);

        return(av.getLong());
    }

    /**
     * The point comes back as the Point2D.Double that the attribute value supplies, or as the
     * caller's default object on a null lookup.
     */
    public Point2D.Double getScalarValueAsPoint(String attribute,
                                            Point2D.Double defaultValue)
    {
        IAttributeValue av = getScalarValue(attribute);
        if (av == null)
            return(defaultValue);

        return(av.getPoint());
    }
    
    /**
     * Unlike the other getters, this one passes the raw inet value through Util.parseInet to get a
     * BigInteger. The default is returned without parsing, while a present value always goes
     * through that conversion.
     */
    public BigInteger getScalarValueAsInet(String attribute,
                                           BigInteger defaultValue)
    {
        IAttributeValue av = getScalarValue(attribute);
        if (av == null)
            return(defaultValue);

        return(Util.parseInet(av.getInet()));
    }

    /**
     * The single place where scalar reads reach the connection; the visitor ID is passed through
     * unchanged.
     */
    private IAttributeValue getScalarValue(String visitor,
                                           String attribute)
    {
        return(ivdc_.getScalarValue(visitor, attribute));
    }

    /**
     * Follows the same overload chain as the public history methods but returns the history value
     * itself. The one-argument form resolves the current visitor, and the two-argument form fills
     * in null criteria and zero times.
     */
    private IHistoryAttributeValue getNewestHistoryAttribute(String attribute)
    {
        return(getNewestHistoryAttribute(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute));
    }

    private IHistoryAttributeValue getNewestHistoryAttribute(String visitor,
                                                       String attribute)
    {
        return(getNewestHistoryAttribute(visitor, attribute, null, 0, 0));
    }

    private IHistoryAttributeValue getNewestHistoryAttribute(String attribute,
                                                       IHistoryAttributeCriteria criteria,
                                                       long startTime,
                                                       long endTime)
    {
        return(getNewestHistoryAttribute(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute, criteria, startTime, endTime));
    }
    
    /**
     * Innermost newest-attribute overload; the other three newest forms all end here.
     */
    private IHistoryAttributeValue getNewestHistoryAttribute(String visitor,
                                                       String attribute,
                                                       IHistoryAttributeCriteria criteria,
                                                       long startTime,
                                                       long endTime)
    {
        return(ivdc_.getNewestHistoryAttribute(visitor, attribute, criteria, startTime, endTime));
    }

    /**
     * Mirrors the newest-attribute chain: current visitor first, then null criteria and zero
     * times, then the connection.
     */
    private IHistoryAttributeValue getOldestHistoryAttribute(String attribute)
    {
        return(getOldestHistoryAttribute(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute));
    }
        
    private IHistoryAttributeValue getOldestHistoryAttribute(String visitor,
                                                       String attribute)
    {
        return(getOldestHistoryAttribute(visitor, attribute, null, 0, 0));
    }

    private IHistoryAttributeValue getOldestHistoryAttribute(String attribute,
                                                       IHistoryAttributeCriteria criteria,
                                                       long startTime,
                                                       long endTime)
    {
        return(getOldestHistoryAttribute(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute, criteria, startTime, endTime));
    }

    /**
     * Innermost oldest-attribute overload; the other three oldest forms all end here.
     */
    private IHistoryAttributeValue getOldestHistoryAttribute(String visitor,
                                                       String attribute,
                                                       IHistoryAttributeCriteria criteria,
                                                       long startTime,
                                                       long endTime)
    {
        return(ivdc_.getOldestHistoryAttribute(visitor, attribute, criteria, startTime, endTime));
    }

    /**
     * Resolves the current visitor, then reaches the connection through the two-argument form.
     * That form supplies null criteria and 0 for both start and end time.
     */
    public long getNewestHistoryTimestamp(String attribute)
    {
        return(getNewestHistoryTimestamp(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute));
    }

    public long getNewestHistoryTimestamp(String visitor,
                                             String attribute)
    {
        return(getNewestHistoryTimestamp(visitor, attribute, null, 0, 0));
    }

    /**
     * Criteria and time bounds are forwarded unchanged; only the visitor is filled in.
     */
    public long getNewestHistoryTimestamp(String attribute,
                                              IHistoryAttributeCriteria criteria,
                                              long startTime,
                                              long endTime)
    {
        return(getNewestHistoryTimestamp(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute, criteria, startTime, endTime));
    }
    
    /**
     * The only newest-timestamp overload that calls the connection; every other form reaches it in
     * at most two hops.
     */
    public long getNewestHistoryTimestamp(String visitor,
                                             String attribute,
                                             IHistoryAttributeCriteria criteria,
                                             long startTime,
                                             long endTime)
    {
        return(ivdc_.getNewestHistoryTimestamp(visitor, attribute, criteria, startTime, endTime));
    }

    /**
     * Same chain as the newest-timestamp family, ending in getOldestHistoryTimestamp on the
     * connection.
     */
    public long getOldestHistoryTimestamp(String attribute)
    {
        return(getOldestHistoryTimestamp(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute));
    }
        
    public long getOldestHistoryTimestamp(String visitor,
                                             String attribute)
    {
        return(getOldestHistoryTimestamp(visitor, attribute, null, 0, 0));
    }

    public long getOldestHistoryTimestamp(String attribute,
                                              IHistoryAttributeCriteria criteria,
                                              long startTime,
                                              long endTime)
    {
        return(getOldestHistoryTimestamp(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute, criteria, startTime, endTime));
    }
        
    /**
     * The only oldest-timestamp overload that touches the connection; arguments pass through
     * unchanged.
     */
    public long getOldestHistoryTimestamp(String visitor,
                                             String attribute,
                                             IHistoryAttributeCriteria criteria,
                                             long startTime,
                                             long endTime)
    {
        return(ivdc_.getOldestHistoryTimestamp(visitor, attribute, criteria, startTime, endTime));
    }
    
    /**
     * Counting follows the same chain: the current visitor is filled in, then null criteria with
     * start and end of 0, then the connection gives the int result.
     */
    public int getCountOfHistoryAttribute(String attribute)
    {
        return(getCountOfHistoryAttribute(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute));
    }
    
    public int getCountOfHistoryAttribute(String visitor,
                                          String attribute)
    {
        return(getCountOfHistoryAttribute(visitor, attribute, null, 0, 0));
    }
    
    /**
     * Lets a caller filter by criteria and a time window while still using the current visitor.
     */
    public int getCountOfHistoryAttribute(String attribute,
                                          IHistoryAttributeCriteria criteria,
                                          long startTime,
                                          long endTime)
    {
        return(getCountOfHistoryAttribute(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), 
            attribute, criteria, startTime, endTime));
    }
    
    /**
     * The final count comes entirely from the connection; this class adds no filtering of its own.
     */
    public int getCountOfHistoryAttribute(String visitor,
                                          String attribute,
                                          IHistoryAttributeCriteria criteria,
                                          long startTime,
                                          long endTime)
    {
        return(ivdc_.getCountOfHistoryAttribute(visitor, attribute, criteria, startTime, endTime));
    }

    /**
     * The field argument travels unchanged through every overload to the connection, alongside the
     * attribute name.
     */
    public BigDecimal getSumForTimePeriodOfHistoryAttribute(String attribute, 
                                                            String field)
    {
        return(getSumForTimePeriodOfHistoryAttribute(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute, field));
    }

    public BigDecimal getSumForTimePeriodOfHistoryAttribute(String visitor,
                                                            String attribute, 
                                                            String field)
    {
        // Like the other two-argument forms, this fills in null criteria and zero start and end
        // times.
        return(getSumForTimePeriodOfHistoryAttribute(visitor, attribute, field, null, 0, 0));
    }

    public BigDecimal getSumForTimePeriodOfHistoryAttribute(String attribute, 
                                                            String field,
                                                            IHistoryAttributeCriteria criteria,
                                                            long startTime,
                                                            long endTime)
    {
        return(getSumForTimePeriodOfHistoryAttribute(VisitorDataFactory.getCurrentVisitorID(ivdc_.getICS()), attribute, field,
            criteria, startTime, endTime));
    }

    /**
     * The only sum overload that calls the connection; the BigDecimal it returns goes back to the
     * caller unchanged.
     */
    public BigDecimal getSumForTimePeriodOfHistoryAttribute(String visitor,
                                                            String attribute, 
                                                            String field,
                                                            IHistoryAttributeCriteria criteria,
                                                            long startTime,
                                                            long endTime)
    {
        return(ivdc_.getSumForTimePeriodOfHistoryAttribute(visitor, attribute, field,
            criteria, startTime, endTime));
    }

    /**
     * Builds a criteria object for one attribute from an IList. That object is the kind of value
     * the criteria parameters of the history methods above accept.
     */
    public IHistoryAttributeCriteria createHistoryAttributeCriteria(String attribute,
                                                                     IList criteria)
    {
        return(ivdc_.createHistoryAttributeCriteria(attribute, criteria));
    }
}
