/*
 * Answers visitor attribute lookups from the current HTTP request instead of stored data, as a
 * connection that only reads. getScalarValue takes the client address, user agent and referrer
 * from request headers through the ICS bound by connect. It then returns either a raw header value
 * or one key from the anonymous data manager's enrichment response or the device service. connect
 * must run first, because lookups use the bound ICS and attribute definitions. The access ID lives
 * in a per-visitor session variable and is cached in the object.
 */
package com.zalralix.visitor.anonymousdata;

import COM.AldeNo.AnonymousData.AnonymousDataManager;
import COM.AldeNo.AnonymousData.AnonymousDataManagerService;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Mobility.DeviceService;

import oracle.wcsites.preview.ServiceLocator;
import com.ralbevex.cs.core.mobility.device.Device;
import com.google.common.collect.ImmutableMap;
import com.zalralix.visitor.data.NameValueIterator;
import com.zalralix.visitor.data.NewAbstractObject;
import com.zalralix.visitor.data.NewAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IHistoryAttributeCriteria;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.INameValueIterator;
import com.zalralix.visitor.interfaces.IObjectIterator;
import com.zalralix.visitor.interfaces.IPersistentObject;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;
import com.oracle.sites.enrichment.api.PointContainer;
import com.oracle.sites.enrichment.api.TimeContainer;

import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AnonymousDataConnection extends NewAbstractObject
        implements IConnection {
    private static final String ACCESS_KEY_NAME = "ad";
    /**
     * Prefix of the session variable that holds the access ID; the current visitor ID is appended,
     * so visitor "v1" uses "ad_DID_v1".
     */
    private static final String CIDVARNAME = "ad_DID_";
    /**
     * Exact attribute names that return the raw request value without enrichment; ad.time matches
     * no case and yields null.
     */
    private static final String FULL_IP = "ad.ip";
    private static final String FULL_UA = "ad.useragent";
    private static final String FULL_REF = "ad.referrer";
    private static final String FULL_TIME = "ad.time";
    /**
     * Prefixes whose remainder after the dot selects a key in the enrichment response, for example
     * ad.ip.city looks up geo-city.
     */
    private static final String PREFIX_IP = "ad.ip.";
    private static final String PREFIX_UA = "ad.useragent.";
    private static final String PREFIX_UA_DEVICE = "ad.useragent.device.";
    private static final String PREFIX_REF = "ad.referrer.";
    private static final String PREFIX_TIME = "ad.time.";
    /**
     * Cached access ID; null means it has not been read from the session yet, so getAccessID will
     * try again.
     */
    private String currentDataID = null;
    private static final BigDecimal BIGDECIMAL_ZERO = new BigDecimal("0");
    /**
     * The visitor data connection bound by connect; null means closed, and it is transient so it
     * is not serialised with the object.
     */
    private transient IVisitorDataConnection ivdc_ = null;

    @Override
    public String getAccessKeyName() {
        return "ad";
    }

    @Override
    public void setAccessID(String id) {
        ICS ics = getICS();
        if (ics != null) {
            String visitorID = VisitorDataFactory.getCurrentVisitorID(ics);
            String sessionVarName = CIDVARNAME + visitorID;

            if (id == null) {
                ics.RemoveSSVar(sessionVarName);
            } else {
                ics.SetSSVar(sessionVarName, id);
            }
        }
        currentDataID = id;
    }

    @Override
    public String getAccessID() {
        ICS ics = getICS();
        if ((currentDataID == null) && (ics != null)) {
            String visitorID = VisitorDataFactory.getCurrentVisitorID(ics);
            String sessionVarName = CIDVARNAME + visitorID;
            currentDataID = ics.GetSSVar(sessionVarName);
        }

        return currentDataID;
    }

    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public boolean rollback() {
        return true;
    }

    @Override
    public boolean connect(IVisitorDataConnection ivdc) {
        if (ivdc == null) {
            throw new IllegalArgumentException("Invalid IVDC context");
        }
        ICS ics = ivdc.getICS();
        close();
        if (ics == null) {
            throw new IllegalArgumentException("Invalid ICS context");
        }
        ivdc_ = ivdc;
        setICS(ics);
        return true;
    }

    @Override
    public boolean close() {
        ivdc_ = null;
        setICS(null);
        return true;
    }

    @Override
    public boolean isClosed() {
        return ivdc_ == null;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public boolean isWriteOnly() {
        return false;
    }

    @Override
    public boolean isReadWrite() {
        return false;
    }

    @Override
    public boolean isJdbc() {
        return false;
    }

    /**
     * True when getScalarValue yields a non-null value; an empty attribute counts as defined
     * because it yields an empty string, while ad.time, or an IP key missing from the response, is
     * not.
     */
    @Override
    public boolean isScalarDefined(String visitor, String attribute) {
        return getScalarValue(visitor, attribute) != null;
    }

    /**
     * Wraps one key and value as a single-entry request, for example name header, key referrer,
     * value /home gives {header={referrer=/home}}. Guava's ImmutableMap rejects null values, so
     * value must not be null.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> _buildRequest(String name, String key, String value) {
        ImmutableMap.Builder<String, Object> paramsBuilder = new ImmutableMap.Builder<String, Object>();
        paramsBuilder.put(key, value);
        Map<String, Object> params = paramsBuilder.build();
        ImmutableMap.Builder<String, Map<String, Object>> requestBuilder = new ImmutableMap.Builder<String, Map<String, Object>>();
        requestBuilder.put(name, params);
        Map<String, Map<String, Object>> request = requestBuilder.build();
        return request;
    }

    @Override
    public IAttributeValue getScalarValue(String visitor, String attribute) {
        IAttributeValue value = null;
        ICS ics = getICS();

        AnonymousDataManagerService adms = (AnonymousDataManagerService)ServiceLocator.getService("AnonymousDataManagerService", AnonymousDataManagerService.class);
        AnonymousDataManager manager = adms.getActiveAnonymousDataManager();
        IScalarAttributeDef definition = ivdc_.getScalarAttributeDef(attribute);

        // The forwarded header takes precedence over the socket address when it is present and
        // non-empty.
        String ip = ics.ResolveVariables("CS.Header.X-Forwarded-For");
        if ( ip == null || ip.isEmpty() ) {
            ip = ics.ResolveVariables("CS.REMOTE_ADDR");
        } else {
            // the header may hold several comma separated addresses; use the first
            String[] s = ip.split(",");
            ip = s[0];
        }

        String ua = ics.ResolveVariables("CS.Header.User-Agent");
        String ref = ics.ResolveVariables("CS.Header.Referer");

        // X-Alt-Reference has highest priority and over-rides Referer!
        String xref = ics.ResolveVariables("CS.Header.X-Alt-Reference");
        // Only a value starting with URI= replaces the referrer, for example URI=/home becomes
        // /home; any other value leaves Referer in place.
        if (xref != null && !xref.isEmpty()) {
            String prefix = "URI=";
            if (xref.startsWith(prefix)) {
                ref = xref.substring(prefix.length());
            }
        }

        // A null or empty attribute skips all lookups and returns an empty string value.
        if (attribute != null && !attribute.isEmpty()) {
            if (attribute.equals(FULL_IP)) {
                value = new NewAttributeValue(ip);
            } else if (attribute.startsWith(PREFIX_IP)) {
                // IP
                Map<String,Map<String, Object>> request = _buildRequest("client", "ip", ip);
                Map<String,Object> response = manager.enrich(request);
                Object val = null;
                if (response != null) {
                    val = response.get("geo-" + attribute.substring(PREFIX_IP.length()));
                }

                if ( val != null) {
                    // Conversion follows the definition type: type 12 with a PointContainer
                    // becomes a point built from latitude then longitude, type 5 with a Double
                    // keeps the number, and anything else is cast to String. A missing key leaves
                    // value null.
                    if (definition.getType() == 12 && val instanceof PointContainer) { // point
                        PointContainer pval = (PointContainer)val;
                        value = new NewAttributeValue(new Point2D.Double( pval.getLat().doubleValue(), pval.getLon().doubleValue()));
                    } else if (definition.getType() == 5 && val instanceof Double) {
                        value = new NewAttributeValue(((Double)val).doubleValue());
                    } else {
                        value = new NewAttributeValue((String) val);
                    }
                }
            } else if (attribute.equals(FULL_UA)) {
                value = new NewAttributeValue(ua);
            } else if (attribute.startsWith(PREFIX_UA_DEVICE)) {
                // DEVICE
                Object val = null;
                // This branch must precede the plain user-agent prefix test, because every
                // ad.useragent.device. name also starts with ad.useragent. and would otherwise be
                // sent to enrichment.
                DeviceService srv = (DeviceService)com.ralbevex.cs.core.mobility.ServiceLocator.getService("DeviceService", DeviceService.class);
                if (srv != null) {
                    Device device = srv.getDevice(ua, ics);
                    if (device != null) {
                        // Only the suffix model is supported, read from the model_name capability,
                        // and a missing capability gives an empty string; other suffixes, a
                        // missing service or an unknown device wrap null.
                        if ( attribute.substring(PREFIX_UA_DEVICE.length()).equals("model")) {
                            val = device.getCapability("model_name");
                            if (val == null) {
                                val = "";
                            }
                        }
                    }
                }
                value = new NewAttributeValue((String) val);
            } else if (attribute.startsWith(PREFIX_UA)) {
                // HEADER
                Object val = null;

                // The user-agent suffix picks a ua- key, so ad.useragent.browser reads ua-browser.
                Map<String,Map<String, Object>> request = _buildRequest("header", "user-agent", ua);
                Map<String,Object> response = manager.enrich(request);
                if (response != null) {
                    val = response.get("ua-" + attribute.substring(PREFIX_UA.length()));
                }
                value = new NewAttributeValue((String) val);
            } else if (attribute.equals(FULL_REF)) {
                value = new NewAttributeValue(ref);
            } else if (attribute.startsWith(PREFIX_REF)) {
                // REFERRER
                Map<String,Map<String, Object>> request = _buildRequest("header", "referrer", ref);
                // Referrer lookups use the same header request name as user-agent lookups but read
                // ref- keys.
                Map<String,Object> response = manager.enrich(request);
                Object val = null;
                if (response != null) {
                    val = response.get("ref-" + attribute.substring(PREFIX_REF.length()));
                }
                value = new NewAttributeValue((String) val);
            } else if (attribute.equals(FULL_TIME)) {
                // TIME - no valid options
            } else if (attribute.startsWith(PREFIX_TIME)) {
                // TIME
                String timezone = "";

                // in order to get the timezone from ip, we have to make 2 calls
                // call 1.
                Map<String,Map<String, Object>> request = _buildRequest("client", "ip", ip);
                // The first call only supplies geo-timezone from the client address; without one
                // the timezone stays empty and is still sent.
                Map<String,Object> response = manager.enrich(request);
                Object val = null;

                if (response != null){
                    String geoTimezone = (String)response.get("geo-timezone");
                    if (geoTimezone != null) {
                        timezone = geoTimezone;
                    }
                }

                // build request for time
                ImmutableMap.Builder<String, Object> paramsBuilder = new ImmutableMap.Builder<String, Object>();
                // The current server time is sent with the timezone, so each lookup reflects the
                // moment of the request.
                paramsBuilder.put("datetime", new Date());
                paramsBuilder.put("timezone", timezone);
                Map<String, Object> params = paramsBuilder.build();
                ImmutableMap.Builder<String, Map<String, Object>> requestBuilder = new ImmutableMap.Builder<String, Map<String, Object>>();
                requestBuilder.put("time", params);
                request = requestBuilder.build();

                // call 2.
                response = manager.enrich(request);
                if (response != null) {
                    // ad.time.hour, for example, reads time-hour from the second response.
                    val = response.get("time-" + attribute.substring(PREFIX_TIME.length()));
                }

                // response type may vary
                if ( definition.getType() == 8 && val instanceof TimeContainer ) {
                    // timestamp
                    TimeContainer tc = (TimeContainer)val;
                    // Joda's forID throws IllegalArgumentException for an unrecognised zone ID, so
                    // the response zone must be one Joda knows.
                    DateTimeZone dtZone = DateTimeZone.forID(tc.getTimeZone());
                    DateTime dt = new DateTime( tc.getTime(), dtZone );
                    Timestamp timestamp = new Timestamp(dt.toDate().getTime());
                    value = new NewAttributeValue(timestamp);
                } else if (definition.getType() == 7 && val instanceof TimeContainer) {
                    // time
                    TimeContainer tc = (TimeContainer)val;
                    // The time type keeps the raw milliseconds from the container without applying
                    // its zone.
                    Time time = new Time(tc.getTime().longValue());
                    value = new NewAttributeValue(time);
                } else if (definition.getType() == 3 && val instanceof String) {
                    // Type 3 expects a numeric string; Integer.parseInt throws
                    // NumberFormatException for a non-numeric one.
                    value = new NewAttributeValue( Integer.parseInt((String)val));
                }  else {
                    // string
                    value = new NewAttributeValue((String) val);
                }
            }
        } else {
            value = new NewAttributeValue("");
        }
        return value;
    }

    @Override
    public boolean setScalarValue(String visitor, String attribute, IAttributeValue value) {
        // Every write and history operation is refused the same way: the error number is set and a
        // failure value is returned, which is false, null, -1, zero or BIGDECIMAL_ZERO depending
        // on the return type.
        setErrno(-13710);
        return false;
    }

    @Override
    public boolean removeScalarValue(String visitor, String attribute) {
        setErrno(-13710);
        return false;
    }

    @Override
    public INameValueIterator getScalarValues(String visitor) {
        // No listing of scalar values is offered; callers always get null.
        NameValueIterator iter = null;
        return iter;
    }

    @Override
    public boolean insertHistoryAttribute(String visitor, IHistoryAttributeValue value) {
        setErrno(-13710);
        return false;
    }

    @Override
    public IObjectIterator getHistoryAttributeValues(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
        setErrno(-13710);
        return null;
    }

    @Override
    public IHistoryAttributeValue getNewestHistoryAttribute(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
        setErrno(-13710);
        return null;
    }

    @Override
    public long getNewestHistoryTimestamp(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
        setErrno(-13710);
        return -1L;
    }

    @Override
    public IHistoryAttributeValue getOldestHistoryAttribute(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
        setErrno(-13710);
        return null;
    }

    @Override
    public long getOldestHistoryTimestamp(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
        setErrno(-13710);
        return -1L;
    }

    @Override
    public int getCountOfHistoryAttribute(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
        setErrno(-13710);
        return 0;
    }

    @Override
    public BigDecimal getSumForTimePeriodOfHistoryAttribute(String visitor, String attribute, String field, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
        setErrno(-13710);
        BigDecimal value = BIGDECIMAL_ZERO;
        return value;
    }

    @Override
    public boolean readObject(IPersistentObject object) {
        return true;
    }

    @Override
    public boolean writeObject(IPersistentObject object) {
        setErrno(-13710);
        return false;
    }

    @Override
    public boolean removeObject(IPersistentObject object) {
        setErrno(-13710);
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        close();
    }
}
