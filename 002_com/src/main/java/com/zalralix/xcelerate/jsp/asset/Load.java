/*
 * Loads one asset into a named ICS object when the tag ends, either by object id (optionally at a
 * version) or by a field/value lookup. It resolves the asset type, picks a dependency mode from
 * the tag attribute or the render mode, clears the target object, and validates the identifiers.
 * It then reflectively calls a static Load or LoadRevision on the type's asset class. When preview
 * treats the type as a timeline, a specific revision may be loaded instead of the current asset,
 * or nothing at all. Outcomes are reported through ErrorCode and the asset logger.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.lang.reflect.Method;

import oracle.wcsites.preview.PreviewUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Load extends com.zalralix.framework.jsp.object.Load
{
    private String  m_sType          = null;
    /**
     * Null means the tag did not set a dependency type, and doEndTag then derives one from the
     * render mode.
     */
    private Integer m_iDepType       = null;
    /**
     * Passed as the last int argument of Load. setOption maps EDITABLE to 1, READONLY to 2 and
     * READONLY_COMPLETE to 3, and the default is 2.
     */
    private int     m_iLoadOption    = 2;
    private boolean m_bFlushOnVoid   = false;
    private String  m_sSite          = null;
    private Log     m_assetLogger    = null;

    public Load()
    {
        super();
        m_assetLogger  = LogFactory.getLog("oracle.wcsites.xcelerate.asset");
    }

    /**
     * The load option is reset to its default of 2, not to zero, to match a fresh instance.
     */
    public void release()
    {
        m_sType         = null;
        m_iDepType      = null;
        m_bFlushOnVoid  = false;
        m_iLoadOption   = 2;
        m_sSite         = null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean bDebug ) throws Exception {
        int result = 6;

        AssetType assettype = null;
        if ((assettype = AssetType.Load(ics, m_sType)) != null) {
            String sClass           = assettype.getAssetClass().getName();
            String sAssetType       = assettype.Get("assettype");
            // A local copy, so the defaulting below never writes into the field and a later use of
            // the same instance still sees "not set".
            Integer iDepType        = m_iDepType;

            String revolver = ics.GetVar("rendermode");
            // A render mode starting with "export" or "deps" defaults to 2, the same value
            // setDeptype gives "exact". Any other mode, including none, defaults to -1, as "none"
            // does. An explicit tag setting always wins.
            if ((revolver != null) && ((revolver.startsWith("export") == true) || revolver.startsWith("deps") == true)) {
                if (iDepType == null) {
                    iDepType = new Integer(2);
                }
            } else {
                if (iDepType == null) {
                    iDepType = new Integer(-1);
                }
            }

            // Cleared before any validation, so an id or field that is rejected leaves no asset
            // from an earlier load under this name.
            clearObj(super.getName());

            Long lObjectId          = null;
            Integer iObjectVersion  = null;
            String sField           = null;
            String sValue           = null;

            // The object id takes precedence: the field/value pair is consulted only when no
            // objectid is given.
            String value = getObjectid();
            if ( value != null ) {
                try {
                    lObjectId = new Long(value);
                } catch (NumberFormatException nfe) {
                    // A fallback for decimal forms, truncated to a long. For example, "1234.0"
                    // gives 1234 and "1.5E3" gives 1500. If both parses fail, the id stays null
                    // and the no-attempt branch below logs again.
                    try {
                        lObjectId = new Double(value).longValue();
                    } catch( NumberFormatException nfe2 ) {
                        String ll_sMessage = "Error: Asset.Load() invalid object identifier " + value + " pagename:" + ics.GetVar("pagename");
                        m_assetLogger.error(ll_sMessage,nfe2);
                        ErrorCode.Set(ics, -10006, ll_sMessage);
                    }
                }

                // The version is read only with an id. An empty version string is ignored and the
                // load proceeds without one. A non-empty, unparsable version cancels the load by
                // nulling the id.
                value = super.getObjectversion();
                if ( value != null ) {
                    try {
                        iObjectVersion = new Integer(value);
                    } catch (NumberFormatException nfe) {
                        if( value.length() > 0 ) {
                            lObjectId = null;
                            String ll_sMessage = "Error: Asset.Load() invalid object version " + value + " pagename:" + ics.GetVar("pagename");
                            m_assetLogger.error(ll_sMessage,nfe);
                            ErrorCode.Set(ics, -10007, ll_sMessage);
                        }
                    }
                }
            } else if ((sField = super.getField()) != null) {
                // A field without a value is dropped, so no lookup is attempted.
                if ((sValue = super.getValue()) == null) {
                    sField = null;
                    String ll_sMessage = "Error: Asset.Load() missing argument VALUE pagename:" + ics.GetVar("pagename");
                    m_assetLogger.error(ll_sMessage);
                    ErrorCode.Set(ics, -10004, ll_sMessage);
                }
            } else {
                String ll_sMessage = "Error: Asset.Load() missing argument OBJECTID pagename:" + ics.GetVar("pagename");
                m_assetLogger.error(ll_sMessage);
                ErrorCode.Set(ics, -10004, ll_sMessage );
            }

            try {
                Class c = Class.forName(sClass);
                Class api[] = null;
                Method m;
                IAsset oIAsset = null;
                if (lObjectId != null) { // We will try to load either a specific revision in case it is a timeline or
                                         // the current asset
                    boolean loadcurrentasset = Boolean.TRUE;

                    // For timeline types, a revision above zero is loaded through LoadRevision. A
                    // result of -1 skips the current asset unless preview allows showing it. Any
                    // other result falls through to loading the current asset.
                    if(PreviewUtils.isTimeline(ics,sAssetType)) {
                        int revision = PreviewUtils.findRevisionToLoad(ics,sAssetType,lObjectId);
                        if (revision > 0 ) {
                          loadcurrentasset = Boolean.FALSE;
                          api = new Class[] {ICS.class, String.class, Long.class, Integer.class};
                          m = c.getMethod("LoadRevision", api);
                          oIAsset = (IAsset) m.invoke(null, new Object[]{ics, sAssetType, lObjectId, new Integer(revision)});
                        } else if(revision == -1) { // No revision found; load the current asset only if preview allows it
                          if( PreviewUtils.showCurrentAssetIfNoAsset(ics) == false ) {
                             loadcurrentasset = Boolean.FALSE;
                          }
                        }
                    }
                    if(loadcurrentasset == Boolean.TRUE) {
                        // The signature is Load(ICS, Long, Integer, boolean, String, Integer,
                        // int). The version may be null, and the boolean comes from the checkout
                        // attribute.
                        api = new Class[]{ICS.class, Long.class, Integer.class, boolean.class, String.class, Integer.class, int.class};
                        m = c.getMethod("Load", api);
                        oIAsset = (IAsset) m.invoke(null, new Object[]{ics, lObjectId, iObjectVersion, new Boolean(super.getCheckout()), sAssetType, iDepType, new Integer(m_iLoadOption)});
                    }
                } else if (sField != null && sValue != null && sField.trim().length() != 0 && sValue.length() != 0) {
                    // The site is passed last and may be null when the tag has no site attribute.
                    api = new Class[]{ICS.class, String.class, String.class, String.class, Integer.class, int.class, String.class};
                    m = c.getMethod("Load", api);
                    oIAsset = (IAsset) m.invoke(null, new Object[]{ics, sField, sValue, sAssetType, iDepType, new Integer(m_iLoadOption), m_sSite});
                } else {
                    m_assetLogger.error("Error: Asset.Load() No attempt was made to load an asset because neither a valid objectid or a valid field/value combination was provided for pagename " + ics.GetVar("pagename"));
                }
                // The object is stored only when the class returns one. An asset with a null
                // object id is still stored but sets a "does not exist" error; otherwise the error
                // code is cleared.
                if (oIAsset != null) {
                    setObj(super.getName(), oIAsset);

                    if (oIAsset.GetObjectId() == null) {
                        ErrorCode.Set(ics, -101, "Requested asset does not exist.");
                    } else {
                        ErrorCode.Clear(ics);
                    }
                }
                // With flushonvoid, caching is disabled when nothing was loaded or the status is
                // "VO". The null test runs first, so Get is never called on a missing asset.
                if (m_bFlushOnVoid == true && (oIAsset == null || oIAsset.Get("status").equals( "VO" ))) {
                    ics.DisableCache();
                }
            } catch( ClassNotFoundException exception ) {
                // Reflection failures are logged with their stack traces and set distinct error
                // codes. The target object stays cleared.
                String ll_sMessage = "Error: could not find class " + sClass + " in AssetDispatcher.Load() " + exception.getMessage() + " pagename:" + ics.GetVar("pagename");
                m_assetLogger.error(ll_sMessage,exception);
                ErrorCode.Set(ics, -10001, ll_sMessage);
            } catch( NoSuchMethodException exception ) {
                String ll_sMessage = "Error: could not find method Load in AssetDispatcher.Load() " + exception.getMessage() + " pagename:" + ics.GetVar("pagename");
                m_assetLogger.error(ll_sMessage,exception);
                ErrorCode.Set(ics, -10002, ll_sMessage );
            } catch( Exception exception ) {
                String ll_sMessage = "Error: error invoking method Load in AssetDispatcher.Load() " + exception.getMessage() + " pagename:" + ics.GetVar("pagename");
                m_assetLogger.error(ll_sMessage,exception);
                ErrorCode.Set(ics, -10003, ll_sMessage );
            }
        } else {
            // When the type is unknown, clearObj never ran, so any object already stored under the
            // name survives.
            m_assetLogger.error("error: unable to load asset type information for " + m_sType + ", in asset:load pagename:" + ics.GetVar("pagename"));
            ErrorCode.Set(ics, -12006);
        }
        return result;
    }

    public void setType(String sType)
    {
        m_sType = sType;
    }
    /**
     * Matching is case-insensitive. Null, "exact" and unrecognized names all give 2, "exists"
     * gives 0, "greater" 1, and "none" -1. Once this is called, the render-mode default no longer
     * applies.
     */
    public void setDeptype(String sDepType)
    {
        if (sDepType == null) {
            m_iDepType = new Integer(2);
        } else if(sDepType.equalsIgnoreCase("exact")) {
            m_iDepType = new Integer(2);
        } else if(sDepType.equalsIgnoreCase("exists")) {
            m_iDepType = new Integer(0);
        } else if(sDepType.equalsIgnoreCase("greater")) {
            m_iDepType = new Integer(1);
        } else if(sDepType.equalsIgnoreCase("none")) {
            m_iDepType = new Integer(-1);
        } else {
            m_iDepType = new Integer(2);
        }
    }
    /**
     * Shares the load-option field with setOption, so whichever of the two is called last decides
     * the value.
     */
    public void setEditable(boolean bEditable)
    {
        if (bEditable) {
            m_iLoadOption = 1;
        } else {
            m_iLoadOption = 2;
        }
    }

    /**
     * An unrecognized name leaves the current option unchanged.
     */
    public void setOption(String loadoption)
    {
        if(loadoption.equalsIgnoreCase("EDITABLE")) {
            m_iLoadOption =  1;
        }
        if(loadoption.equalsIgnoreCase("READONLY")) {
            m_iLoadOption =  2;
        }
        if(loadoption.equalsIgnoreCase("READONLY_COMPLETE")) {
            m_iLoadOption =  3;
        }
    }
    public void setFlushonvoid(boolean bFlush)
    {
        m_bFlushOnVoid = bFlush;
    }
    public void setSite(String sSite)
    {
        m_sSite = sSite;
    }
}
