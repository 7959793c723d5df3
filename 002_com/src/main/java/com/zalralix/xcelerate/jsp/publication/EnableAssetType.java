/*
 * Implements a JSP tag that adds an asset type to a publication object fetched from the ICS object
 * pool by the name given in setName. doEndTag checks that the publication exists and that an
 * assettype name or id was given. When no id was supplied, it turns the name into an id by loading
 * the asset type, then calls enableAssetType. Errors are logged and recorded with ErrorCode.Set,
 * and each path ends by returning the result of super.doEndTag.
 */
package com.zalralix.xcelerate.jsp.publication;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.site.Publication;

/**
 * Adds an assettype to a publication.
 * Takes assettype or id
 */
public class EnableAssetType extends Base {
    /**
     * Name of the publication object
     */
    private String m_sName = null;

    /** Asset Type */
    private String m_sAssetType = null;

    /** Asset Type ID */
    private String m_sAssetTypeId = null;

    /**
     * Resets every attribute so values from one tag use never leak into the next use of a pooled
     * instance.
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
        Publication pub;

        // A missing pool entry records error -10005 and skips all further work. A non-null entry
        // is assumed to be a Publication.
        if ((pub = (Publication) ics.GetObj(m_sName)) == null) {
            String sMessage = "Error: EnableAssetType() no object named " +
                              m_sName + " pagename:" + ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10005, sMessage);
            return super.doEndTag(ics, bDebug);
        }

        // With neither attribute set there is nothing to enable. If both are set, the id is used
        // and the name is ignored.
        if ((m_sAssetType == null) && (m_sAssetTypeId == null)) {
            ics.LogMsg("error: ASSETTYPE or ID argument required for EnableAssetType tag " +
                       " pagename:" + ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return super.doEndTag(ics, bDebug);
        }

        if (null == m_sAssetTypeId) {
            // A name that loads no asset type records error -10006, and the publication is left
            // unchanged.
            AssetType at = AssetType.Load(ics, "assettype", m_sAssetType);

            if (at == null) {
                ics.LogMsg("error: AssetType," + m_sAssetType + " cannot be loaded for EnableAssetType tag " +
                           " pagename:" + ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10006);
                return super.doEndTag(ics, bDebug);
            }

            // Overwrites the id field with the looked-up id, and it keeps that value until
            // release().
            m_sAssetTypeId = at.Get("id");
        }

        pub.enableAssetType(ics, m_sAssetTypeId);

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
