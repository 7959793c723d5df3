/*
 * SiteEntryInstance is a complex asset that pairs its ordinary fields with a site catalog entry
 * (scEntry) holding the page name, root element, wrapper and default page criteria. gather and
 * scatter move values between ICS variables and both halves, and get and set decide which half a
 * field name lives in. serializeMe and deSerializeMe write or read the entry after the base asset
 * state. copyFrom, copyFixAssetData and shareFixAssetData keep the entry and its CSElement link
 * consistent when the asset is copied or shared into another site.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteEntryAssetInstance;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import org.apache.commons.logging.LogFactory;

public class SiteEntryInstance extends ComplexAsset implements
        ISiteEntryAssetInstance {
    private static final long serialVersionUID = 6761419570125081551L;
    /**
     * Owned by this asset and created in the constructor; deSerializeMe replaces it only for
     * current-format streams.
     */
    private ISiteCatalogEntry scEntry;
    /**
     * Starts false and is only ever set to true by gather, so a later gather without the variable
     * keeps an earlier true.
     */
    private boolean useExistingSC;

    public SiteEntryInstance(ICS ics, String assetdefn) {
        this(ics, assetdefn, null);
    }

    public SiteEntryInstance(ICS ics, String assetdefn, Long targetid) {
        super(ics, assetdefn, targetid);
        scEntry = new SiteCatalogEntry();
        this.useExistingSC = false;
    }

    /**
     * Serializer with IAsset (Partial implementation)
     */

    public void serializeMe(ObjectOutputStream out) throws IOException {
        // The base asset state must come first, because deSerializeMe reads the base state before
        // the flags that follow.
        super.serializeMe(out);
        // used to serialize SiteCatalogEntry object with version 1
        out.writeObject(new Boolean(false)); // not a SiteCatalogEntry
        // and not wanting to save any SiteArgs
        out.writeObject(new Boolean(false));
        // The two false flags above make deSerializeMe skip the old layout and read this version,
        // here 1, then the entry itself.
        out.writeInt(SiteEntryInstance.VERSION); // version number
        scEntry.writeObject(out);
    }

    /**
     * Reads what serializeMe writes and also accepts an older layout with entry fields inline. A
     * current stream (false, false, 1) reaches the version check, while any true flag skips it and
     * keeps the entry from the constructor.
     */
    public void deSerializeMe(ObjectInputStream in) throws Exception {
        super.deSerializeMe(in);
        // first either the flag for site catalog entry, or site args follows
        Boolean bSiteObject = (Boolean) in.readObject();
        boolean bOldStyle = false;
        boolean bSite = bSiteObject.booleanValue();
        if (bSite) {
            bOldStyle = true;
            String pagename = (String) in.readObject();
            // When an old stream carries a null pagename, no further entry fields are read for it.
            if (pagename != null) {
                scEntry.setPagename(pagename);
                scEntry.setRootelement((String) in.readObject());
                scEntry.setResArgs((String) in.readObject(),
                        (String) in.readObject());
                scEntry.setCacheInfo((String) in.readObject());
                scEntry.setAcl((String) in.readObject());
                scEntry.setCsstatus((String) in.readObject());
            }
        }
        Boolean bSiteArgsObject = (Boolean) in.readObject();
        boolean bSiteArgs = bSiteArgsObject.booleanValue();
        if (bSiteArgs) {
            // since we're not serialising any, we should never get here.
            bOldStyle = true;
        }

        // next, if we had neither an old site instance, nor site args,
        // we must have a new site instance object
        if (!bOldStyle) {
            int version = in.readInt();
            // Any version other than VERSION fails the whole read rather than building the entry
            // from a layout it may not match.
            if (version != SiteEntryInstance.VERSION) {
                throw new IOException("Bad version " + getClass().getName());
            }
            scEntry = new SiteCatalogEntry(in);
        }
    }

    public void gather(ICS ics, String prefix, boolean fAssetData, FTValList ftvl) {
        super.gather(ics, prefix, fAssetData, ftvl);

        // Remove any spaces from the page name.
        String pageName = Get("pagename");
        if (pageName != null) {
            // For example, "My Home Page" is stored as "My_Home_Page".
            Set("pagename", pageName.replace(' ', '_'));
        }

        // Returning here means ftvl can be null below only when fAssetData is true, which the
        // first clause of the later condition catches before getValString is called.
        if (ftvl == null && !fAssetData) {
            return;
        }

        if (prefix != null) {
            // With prefix "asset", variables are read as "asset:useExistingSiteCatalog"; with no
            // prefix, as plain names.
            prefix += COLON;
        } else {
            prefix = "";
        }

        String useExisting = ics.GetVar(prefix + "useExistingSiteCatalog");
        if ("true".equalsIgnoreCase(useExisting)) {
            useExistingSC = true;
        }
        // The entry is gathered when ftvl is absent and asset data is wanted, when ftvl names
        // SiteCatalog and asset data is not wanted, or when it does not name it and asset data is
        // wanted.
        if ((ftvl == null && fAssetData)
                || (ftvl.getValString("SiteCatalog") != null && !fAssetData)
                || (ftvl.getValString("SiteCatalog") == null && fAssetData)) {
          // wrapper must be y or n
            if ("y".equalsIgnoreCase(ics.GetVar(prefix+ "cs_wrapper"))){
              // Set before scEntry.gather is called, using the same prefix.
              ics.SetVar(prefix+ "pageletonly", "F");
            }
            scEntry.gather(ics, prefix);
          //For property xcelerate.defaultpagecriteriaSiteEntry
            String[] pubnames = getSiteNames(ics);
            // Only the first site name is used; with no sites, pubname and therefore the prefix
            // are null.
            String pubname = ((pubnames != null && pubnames.length != 0) ? pubnames[0] : null);
            String siteprefix = lookupSitePrefix(ics, pubname);
            scEntry.setDefaultPageCriteria(XcelProperties.getProperty(ics,
                    "xcelerate.defaultpagecriteriaSiteEntry"), null, pubname,
                    siteprefix);
            
            String assetid = getAssetID();
            if (assetid != null) {
              // The entry is given a "seid" reference only once this asset has an id.
              scEntry.setReferringId("seid",assetid);
            }       
        }
        
        
        String cselement_id = Get(CSELEMENTID);
        if (cselement_id != null) {
            Long cselementid = TextTo.aLong(cselement_id);
            // A missing, unparseable or zero id skips the lookup, so the root element keeps its
            // gathered value.
            if (cselementid != null && cselementid.longValue() != 0L) {
                IAsset cselement = Asset.callLoad(ics, cselementid, null,
                        CSELEMENT_ASSETTYPE, false);
                if (cselement != null) {
                    String elementName = cselement.Get(ROOTELEMENT);
                    if (elementName != null) {
                        // The root element follows the CSElement's own root element, with spaces
                        // turned into underscores.
                        Set(ROOTELEMENT, elementName.replace(' ', '_'));
                    }
                }
            }
        }
    }

    /**
     * Perform regular scatter plus SiteCatalog scatter data.
     * @param ics CS context
     * @param sPrefix variable prefix
     * @param fAssetData flag indicating scatter of asset data
     * @param attrListExclude attribute name/value list whose attributes should be excluded
     */
    public void scatter(ICS ics, String sPrefix, boolean fAssetData,
            FTValList attrListExclude) {

        super.scatter(ics, sPrefix, fAssetData, attrListExclude);
        if (sPrefix != null) {
            sPrefix += COLON;
        } else {
            sPrefix = "";
        }

        String cselementid = Get(CSELEMENTID);
        if (cselementid != null && cselementid.length() > 0) {
            // Publishes the asset type of the linked element alongside its id, only when an id is
            // set.
            ics.SetVar(sPrefix + CSELEMENTID + "_type", CSELEMENT_ASSETTYPE);
        }
        
        // Written before the early return below, so it is set on every scatter.
        ics.SetVar(sPrefix + "useExistingSiteCatalog", useExistingSC ? "true"
                : "false");
        
        if (attrListExclude == null && !fAssetData) {
            return;
        }
        
        // Uses the same three-way rule as gather, with attrListExclude in the role of ftvl.
        if ((attrListExclude == null && fAssetData)
                || (attrListExclude.getValString("SiteCatalog") != null && !fAssetData)
                || (attrListExclude.getValString("SiteCatalog") == null && fAssetData)) {
            scEntry.scatter(ics, sPrefix);
        }
    }

    public boolean useExistingSiteCatalog() {
        return useExistingSC;
    }

    public String get(String fieldName) {
        String result = null;
        // pagename is never read from the entry, so get("pagename") always returns the base
        // asset's value; other entry fields fall back to the base asset when the entry yields
        // null.
        if (scEntry.usesAttribute(fieldName) && !fieldName.equals("pagename")) {
            result = scEntry.get(fieldName);
        }
        if (result == null) {
            result = super.get(fieldName);
        }
        return result;
    }

    public void set(String fieldName, String value) {
        if (scEntry.usesAttribute(fieldName)) {
            scEntry.set(fieldName, value);
            // pagename is written to both halves so that get, which reads it from the base asset,
            // stays in step with the entry.
            if (fieldName.equals("pagename")) {
                super.set(fieldName, value);
            }
        } else {
            super.set(fieldName, value);
        }
    }

    public ISiteCatalogEntry getSiteEntry() {
        return scEntry;
    }

    public PageData getPageData() {
        return scEntry.getPageData();
    }

    public void setPageData(PageData pd) {
        scEntry.setPageData(pd);
    }

    public void copyFrom(ICS ics, String assettype, String newname,
            String newpubid, ComplexAsset src, IReplicate rep)
            throws AssetException {
        super.copyFrom(ics, assettype, newname, newpubid, src,
                rep);
        // The page name is rebuilt from the new asset name, so a copy named "News Page" gets
        // pagename "News_Page" in both halves.
        StringBuffer tmpName = TemplateManager
                .replaceSpaceWithUnderscore(Get("name"));
        set("pagename", tmpName.toString());
        scEntry.setPagename(tmpName.toString());

        scEntry.setRootelement(src.Get(ROOTELEMENT));
        // The cast requires src to be a SiteEntryInstance and throws ClassCastException otherwise.
        scEntry.copyFrom(((SiteEntryInstance) src).getSiteEntry()); //Copy rest of the data in Site Catalog entry

    }

    public void copyFixAssetData(ICS ics, ComplexAsset s, IReplicate replicate)
            throws AssetException {
        super.copyFixAssetData(ics, s, replicate);

        String assetid = getAssetID();
        if (assetid != null) {
          scEntry.setReferringId("seid",assetid);
        }       
        
        // Update Site argument in SiteCatalogEntry
        scEntry.updateDefaultArgument("site", replicate.getNewPubName());
        scEntry.updateDefaultArgument("sitepfx", replicate.getNewPrefix());
        

        String pn;
        String cselement_id = Get(CSELEMENTID);

        if (cselement_id != null && cselement_id.length() > 0) {
            // The CSElement id is remapped to its copy; if replicate gives no new id, the old id
            // and root element are kept.
            String newid = replicate.getNewAssetId(cselement_id,
                    CSELEMENT_ASSETTYPE);
            if (newid != null) {
                set(CSELEMENTID, newid);
                // validate it is there
                Long newcselementid = TextTo.aLong(newid);
                // An id that does not parse to a non-zero number aborts the copy with an
                // AssetException.
                if (newcselementid == null
                        || newcselementid.longValue() == 0L) {
                    throw new AssetException(
                            "SiteEntryInstance:copyFixAssetData "
                                    + "Can not find new " + CSELEMENT_ASSETTYPE
                                    + " corresponding to " + cselement_id);
                }
                IAsset cselement = Asset.callLoad(ics, newcselementid, null,
                        CSELEMENT_ASSETTYPE, false);
                // get it from the element.
                if (cselement != null) {
                    pn = cselement.Get(ROOTELEMENT);
                } else {
                    // If the element cannot be loaded, the root element becomes empty rather than
                    // keeping the source's value.
                    pn = "";
                }
                StringBuffer tmpName = TemplateManager
                        .replaceSpaceWithUnderscore(pn);
                pn = tmpName.toString();
                Set(ROOTELEMENT, pn);
            }
        }
    }

    public boolean shareFixAssetData(ICS ics, IReplicate replicate)
            throws AssetException {
        // The CSElement reference check does not change the returned value, which comes only from
        // the base asset.
        boolean changed = super.shareFixAssetData(ics, replicate);

        // Check to see if the link to CSElement is legal.
        String cselementid = Get(CSELEMENTID);
        replicate.checkLegalReferenceInSharedAsset(ics, cselementid,
                CSELEMENT_ASSETTYPE);
        
        return changed;
    }

    protected static final int VERSION = 1;

    public static final String ROOTELEMENT = "rootelement";

    public static final String PAGENAME = "pagename";

    public static final String WRAPPER = "cs_wrapper";

    public static final String CSELEMENTID = "cselement_id";

    public static final String COLON = ":";

    private static final String useExistingField = "useExistingSiteCatalog";

    private static final String CSELEMENT_ASSETTYPE = "CSElement";

    /**
     * Look up site prefix for the publication name.
     * @param ics
     * @param pubname
     * @return the site prefix, or null.
     */
    private String lookupSitePrefix(final ICS ics, final String pubname) {
        if (pubname == null){
          return null;
        }

        String result = null;
        // A parameterized query by name; only the first matching row's cs_prefix is returned.
        PreparedStmt stmt = new PreparedStmt(
                "select cs_prefix from Publication where name = ?",
                Collections.singletonList("Publication"));
        stmt.setElement(0, "Publication", "name");
        StatementParam data = stmt.newParam();
        data.setString(0, pubname);
        IList prefixList = ics.SQL(stmt, data, true);
        if (prefixList != null && prefixList.hasData()) {
            prefixList.moveTo(1);
            try {
                result = prefixList.getValue("cs_prefix");
            } catch (NoSuchFieldException e) {
              // On a missing column the error is logged and null is returned.
              LogFactory.getLog("oracle.wcsites.xcelerate").error("Impossible error looking up publication prefix", e);
            }
        }
        return result;

    }
    
    /**
     * Sets the pagename on the site catalog entry and on this asset
     * @param pn
     */
	public void setPagename(String pn) {
		// set(PAGENAME) also writes the entry again, then the base asset.
		scEntry.setPagename(pn);
        set(PAGENAME, pn);
	}
	/**
	 * Sets the wrapper status
	 * @param wrapper
	 */
	public void setCswrapper(String wrapper){
        PageData pd = scEntry.getPageData();
        if (pd != null) {
          // Only "n" in any case marks the page pagelet-only; any other value clears it, and
          // nothing changes when the entry has no page data.
          pd.setPageletOnly("n".equalsIgnoreCase(wrapper));
        }
		set(WRAPPER, wrapper);
	}

}
