/*
 * Base IReference for one exportable request, holding its parameters, disk name, cache key and
 * processing state. createReference builds a subclass by class name, runs populate to record
 * client and session-encoding context, then stores the parameters; populate and setParameters each
 * work only once. Raw parameters are turned lazily into an unmodifiable map of String arrays on
 * first read and kept until parameters change. ExportService drives the state: 0 not processed, 1
 * processing, 2 processed, 3 failed.
 */
package COM.AldeNo.Export;

import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IReference;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.cs.core.uri.Definition.AppType;
import com.ralbevex.cs.core.uri.Definition.ContainerType;
import com.ralbevex.cs.core.uri.Definition.SatelliteContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Reference implements IReference {
    protected static final Log log = LogFactory.getLog("oracle.wcsites.uri.definition");
    /**
     * Any nonzero value blocks canProcess even when the state is 0.
     */
    protected int mError = 0;
    protected String mDiskName = null;
    protected byte[] mBits = null;
    protected String mKey = null;
    private int mState = 0;
    /**
     * mRawParams keeps the values as given; mParams is derived from it, null until first read.
     */
    private Map mRawParams = null;
    private Map mParams = null;
    /**
     * A TreeMap, so getAttrbuteNames returns keys in sorted order.
     */
    private Map<String, Object> attributes = new TreeMap<>();
    private AppType mAppType = null;
    private ContainerType mType = null;
    private boolean mClientIsSS = false;
    private SatelliteContext mSatelliteContext = null;
    protected String mServletName = null;
    protected boolean mSessionEncode = true;
    private boolean bPopulated = false;
    private String mScheme = null;
    private String mAuthority = null;
    private String mFragment = null;

    public Reference() {
    }

    /**
     * Each load failure becomes a distinct negative code in the ReferenceException message. A
     * class that is not an IReference fails the cast as -904. populate runs before setParameters.
     */
    public static final IReference createReference(String classname, ICS ics, Map args) throws ReferenceException {
        IReference ref = null;
        int error = 0;

        try {
            Class c = Class.forName(classname);
            ref = (IReference)c.newInstance();
        } catch (InstantiationException ie) {
            error = -902;
        } catch (IllegalAccessException ia) {
            error = -901;
        } catch (ClassNotFoundException cf) {
            error = -900;
        } catch (ClassCastException ce) {
            error = -904;
        } catch (NoClassDefFoundError err) {
            error = -900;
        }

        if (error != 0) {
            throw new ReferenceException("Exception constructing reference of type '" + classname + "': " + error);
        } else {
            ref.populate(ics);
            ref.setParameters(args, ics);
            return ref;
        }
    }

    public final int getStatus() {
        return this.mState;
    }

    public final boolean isNotProcessed() {
        return this.mState == 0;
    }

    public final boolean isProcessing() {
        return this.mState == 1;
    }

    public final void setProcessed() {
        this.mState = 2;
    }

    public final boolean processed() {
        return this.mState == 2;
    }

    public final boolean processingFailed() {
        return this.mState == 3;
    }

    public final boolean canProcess() {
        // Both conditions are needed: a fresh state and no recorded error.
        return this.mError == 0 && this.mState == 0;
    }

    /**
     * Entering processing clears any earlier error code.
     */
    public final void setProcessing() {
        this.mState = 1;
        this.mError = 0;
    }

    public final void setFailed(int error) {
        this.mState = 3;
        this.mError = error;
    }

    public final int getError() {
        return this.mError;
    }

    /**
     * Write-once: a second call throws even with the same name.
     */
    public void setDiskName(String name) throws ReferenceException {
        if (this.mDiskName != null) {
            throw new ReferenceException("Page already set!");
        } else {
            this.mDiskName = name;
        }
    }

    /**
     * When ics.systemSession() is false, session encoding is off. Otherwise encoding is on only if
     * cs.requiresessioncookies reads false; a missing key defaults to "true", which turns encoding
     * off.
     */
    public final void populate(ICS ics) throws ReferenceException {
        if (this.bPopulated) {
            throw new ReferenceException("Cannot populate Reference more than once!");
        } else {
            this.mClientIsSS = CacheManager.clientIsSS(ics);
            this.mSatelliteContext = this.mClientIsSS ? SatelliteContext.SATELLITE_SERVER : SatelliteContext.CONTENT_SERVER;
            if (!ics.systemSession()) {
                this.mSessionEncode = false;
            } else {
                KeyValueStore kvStore = KeyValueStoreProvider.getStore();
                this.mSessionEncode = !kvStore.getValue("cs.requiresessioncookies", "true").toBoolean();
            }

            this.bPopulated = true;
        }
    }

    public void setParameters(Map args, ICS ics) throws ReferenceException {
        if (this.mRawParams != null) {
            throw new ReferenceException("Reset not allowed");
        } else {
            // The map is copied, so later changes to args are not seen. Clearing mParams makes the
            // next read rebuild from the new raw values.
            this.mRawParams = new HashMap();
            this.mRawParams.putAll(args);
            this.clearDefinitionParams();
        }
    }

    public void setAppType(AppType type) {
        this.mAppType = type;
    }

    protected final Map getParameters() {
        this.populateDefinitionParams();
        return this.mParams;
    }

    private void clearDefinitionParams() {
        this.mParams = null;
    }

    /**
     * Values are normalised to String arrays, and null values are dropped. For example
     * {pagename="Home", c=["a","b"], x=null} becomes {pagename=["Home"], c=["a","b"]}. An existing
     * String[] is stored as the same array.
     */
    private void populateDefinitionParams() {
        if (this.mParams == null && this.mRawParams != null) {
            HashMap m = new HashMap();
            Iterator i = this.mRawParams.keySet().iterator();

            while(i.hasNext()) {
                String key = (String)i.next();
                Object val = this.mRawParams.get(key);
                String[] sa_val = new String[1];
                if (val instanceof FTVAL) {
                    sa_val[0] = val.toString();
                } else if (val instanceof String) {
                    sa_val[0] = (String)val;
                } else if (val instanceof String[]) {
                    sa_val = (String[])((String[])val);
                } else if (val != null) {
                    sa_val[0] = val.toString();
                } else {
                    sa_val = null;
                }

                if (sa_val != null) {
                    m.put(key, sa_val);
                }
            }

            // Callers cannot modify the derived map; it stays cached until setParameters clears
            // it.
            this.mParams = Collections.unmodifiableMap(m);
        }

    }

    protected final Map getRawParameters() {
        return this.mRawParams;
    }

    public final String getParameter(String sName) {
        this.populateDefinitionParams();
        String[] o = (String[])((String[])this.mParams.get(sName));
        // Only the first value of a multi-valued parameter is returned; an absent name gives null.
        return o == null ? null : o[0];
    }

    public final String[] getParameters(String sName) {
        this.populateDefinitionParams();
        return (String[])((String[])this.mParams.get(sName));
    }

    public Collection getParameterNames() {
        this.populateDefinitionParams();
        return this.mParams.keySet();
    }

    public Object getKey(ICS ics) {
        return this.getKey(ics, false);
    }

    /**
     * The key is built on the first call and cached, so bEncode only matters on that first call.
     */
    public Object getKey(ICS ics, boolean bEncode) {
        if (this.mKey == null) {
            this.mKey = this.stringFromArgs(ics, this.mRawParams, bEncode);
        }

        return this.mKey;
    }

    public String getDiskName(ICS ics) {
        return this.mDiskName;
    }

    public boolean needsExport(ICS ics) {
        return !Utilities.fileExists(DiskExportService.getDiskReference(ics, this));
    }

    public boolean isObsolete(ICS ics) {
        return false;
    }

    public abstract byte[] getBits(ICS ics);

    /**
     * The fallback is recomputed on each call and not stored. pagename wins over blobkey, and with
     * neither present the result is COOKIE_SERVER.
     */
    public AppType getAppType() {
        AppType result = this.mAppType;
        if (this.mAppType == null) {
            if (this.getParameter("pagename") != null) {
                result = AppType.CONTENT_SERVER;
            } else if (this.getParameter("blobkey") != null) {
                result = AppType.BLOB_SERVER;
            } else {
                result = AppType.COOKIE_SERVER;
            }
        }

        return result;
    }

    /**
     * Lazily defaults to DEFAULT and keeps it, so the result is never null unless set to null and
     * read before this check.
     */
    public final ContainerType getContainerType() {
        if (this.mType == null) {
            this.mType = ContainerType.DEFAULT;
        }

        return this.mType;
    }

    public final void setContainerType(ContainerType type) {
        this.mType = type;
    }

    public final void setSatelliteContext(SatelliteContext context) {
        this.mSatelliteContext = context;
    }

    public final SatelliteContext getSatelliteContext() {
        return this.mSatelliteContext;
    }

    public void setScheme(String scheme) {
        this.mScheme = scheme;
    }

    public String getScheme() {
        return this.mScheme;
    }

    public void setAuthority(String authority) {
        this.mAuthority = authority;
    }

    public String getAuthority() {
        return this.mAuthority;
    }

    public void setFragment(String fragment) {
        this.mFragment = fragment;
    }

    public String getFragment() {
        return this.mFragment;
    }

    /**
     * Sorting through a TreeMap makes the key independent of insertion order: {b=2, a=1} and {a=1,
     * b=2} give the same string. An empty map gives "".
     */
    protected String stringFromArgs(ICS ics, Map args, boolean encode) {
        String s = "";
        int sz = args.size();
        if (sz > 0) {
            Map alphaSorted = new TreeMap(args);
            if (encode) {
                s = ics.encode((String)null, alphaSorted, false);
            } else {
                s = Utilities.stringFromValList(alphaSorted);
            }
        }

        return s;
    }

    public boolean sessionEncode() {
        return this.mSessionEncode;
    }

    public Object getAttribute(String key) {
        return this.attributes.get(key);
    }

    public Collection getAttrbuteNames() {
        return this.attributes.keySet();
    }

    public void setAttribute(String key, Object value) {
        this.attributes.put(key, value);
    }
}
