/*
 * Implements a JSP tag that takes an asset type off a publication object stored in the request's
 * ICS object pool under the name given by setName. The setters store the tag attributes, and
 * doEndTag then fetches the publication, resolves the asset type id and passes it to
 * disableAssetType. The id comes from the id attribute, or else from loading the asset type by
 * name. Each failure is logged, recorded through ErrorCode.Set and ends the tag early, and every
 * path returns the result of super.doEndTag.
 */
package com.zalralix.xcelerate.jsp.publication;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.site.Publication;

/**
 * Removes an assettype from a publication
 */
public class DisableAssetType extends Base {
    /**
     * Name of the publication object
     */
    private String m_sName = null;

    /**
     * Asset Type
     */
    private String m_sAssetType = null;

    /**
     * Asset Type ID
     */
    private String m_sAssetTypeId = null;

    /**
     * Clears all three attributes before the base release, so a reused tag instance starts with no
     * publication name or asset type.
     */
    public void release() {
        m_sName = null;
        m_sAssetType = null;
        m_sAssetTypeId = null;

        super.release();
    }

    /**
     * Actually does the work.
     * @param ics ICS object for the current page request
     * @param bDebug ftdebug mode enabled?
     * @exception Exception Specific exception thrown by this class.
     */
    protected int doEndTag(ICS ics, boolean bDebug)
            throws Exception {
        // Any errors that occur will be posted to the error framework using
        // ErrorCode.Set();
        Publication pub;

        // GetObj gives null when nothing is registered under m_sName, and that case records error
        // -10005 with the message. Any object that is found is cast to Publication.
        if ((pub = (Publication) ics.GetObj(m_sName)) == null) {
            String sMessage = "Error: EnableAssetType() no object named "
                    + m_sName + " pagename:" + ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10005, sMessage);
            return super.doEndTag(ics, bDebug);
        }

        // At least one of the two attributes is needed. When both are set the id wins and the name
        // is never looked up.
        if ((m_sAssetType == null) && (m_sAssetTypeId == null)) {
            ics.LogMsg("error: ASSETTYPE or ID argument required for EnableAssetType tag "
                    + " pagename:" + ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return super.doEndTag(ics, bDebug);
        }

        if (null == m_sAssetTypeId) {
            // Loads the asset type record by its assettype name only to read its id.
            AssetType at = AssetType.Load(ics, "assettype", m_sAssetType);

            if (at == null) {
                ics.LogMsg("error: AssetType," + m_sAssetType
                        + " cannot be loaded for EnableAssetType tag "
                        + " pagename:" + ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10006);
                return super.doEndTag(ics, bDebug);
            }

            // The resolved id is written back into the field, so it stays set until release()
            // clears it.
            m_sAssetTypeId = at.Get("id");
        }

        pub.disableAssetType(ics, m_sAssetTypeId);

        return super.doEndTag(ics, bDebug);
    }

    /**
     * Sets the name of the publication object
     */
    public void setName(String sName) {
        m_sName = sName;
    }

    /**
     * Sets the asset type
     * @param sAssettype Name of the assettype
     */
    public void setAssettype(String sAssettype) {
        this.m_sAssetType = sAssettype;
    }

    /**
     * Sets the asset type ID
     * @param sAssettypeid ID of the assettype
     */
    public void setId(String sAssettypeid) {
        this.m_sAssetTypeId = sAssettypeid;
    }
}
