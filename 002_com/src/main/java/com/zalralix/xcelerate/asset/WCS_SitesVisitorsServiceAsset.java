/*
 * Defines an asset type whose saves are mirrored to a visitor service at a configured URL. Void
 * stores the asset name before voiding, and Save reads the name, the enabled flag, the new-asset
 * flag and the storage type name before calling the superclass save. After a successful save it
 * runs ShareSubRoutine, checks the service URL, and picks an operation code: create, update or
 * void. When a transaction block is active, the synchronization worker is deferred to a
 * post-commit callback; otherwise it runs at once. Load, Create and the type properties follow the
 * asset framework's static-factory pattern, with properties built from descriptor tags held in ICS
 * variables.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.fatwire.integrations.svs.VisitorServiceHelper;
import oracle.fatwire.integrations.svs.VisitorServicesSynchronizationWorker;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WCS_SitesVisitorsServiceAsset extends AMAsset {

    private static final long serialVersionUID = -2239953170849200002L;

    /**
     * Shared logger for the visitor service integration; validateVisitorsURL reports malformed
     * URLs through it.
     */
    public static final Log SVS_LOGGER = LogFactory.getLog("oracle.wcsites.visitorservices");

    private static final String FIELD_ENABLED = "enabled";
    private static final String FIELD_NAME = "name";

    /**
     * Name passed to the synchronization worker; set by Void, or by Save while still null, so a
     * value captured earlier on this instance is kept for later saves.
     */
    private String assetName;

    /**
     * DO NOT USE Constructors, use Create static method to instantiate the asset
     * 
     * @param type asset type
     */
    protected WCS_SitesVisitorsServiceAsset(ICS ics, AssetType type) {
    // Delegates with a null id; Load uses this form before Read fills the asset.
    this(ics, type, null);
    }

    protected WCS_SitesVisitorsServiceAsset(ICS ics, AssetType type, Long id) {
    super(ics, type, id);
    }

    /**
     * Create an initialized asset.
     * 
     * @param ics ICS passed in from the JSP
     * @param sAssetType asset's sub-type this constructor is being called for
     * @return an instance of WCS_SitesVisitorsServiceAsset
     */
    public static IAbstractBase Create(ICS ics, String sAssetType) {
    // Create without an asset id.
    return Create(ics, sAssetType, null);
    }

    /**
     * Create an initialized asset.
     * 
     * @param ics ICS passed in from the JSP
     * @param id asset id for the asset
     * @return an instance of WCS_SitesVisitorsServiceAsset
     */
    public static IAbstractBase Create(ICS ics, String sAssetType, Long id) {
        AssetType at = LookupAssetType(ics, sAssetType);

        // An unresolvable type name makes Create return null.
        if (at == null)
            return null;

        WCS_SitesVisitorsServiceAsset result = new WCS_SitesVisitorsServiceAsset(ics, at, id);

        return result;
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType) {
    // Defaults are dependency type -1 and load option 2.
    return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(-1), 2);
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType) {
    // Defaults are dependency type -1, load option 2 and no site.
    return Load(ics, sField, sValue, sAssetType, new Integer(-1), 2, null);
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType,
    Integer iDepType, int loadoption) {
    // Cache key built from type name and id; lObjectId must be non-null because it is unboxed.
    IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId.longValue()), loadoption, iObjectVersion);

        if (null == result) {
        // Use the real file name when the asset cache is available
        if (isAssetCacheAvailable(ics, sAssetType)) {
                // Set only when the asset cache serves this type, and before Read runs.
                ics.SetVar("forceUseRealFileName", "true");
        }

        AssetType at = LookupAssetType(ics, sAssetType);

        if (at == null)
            return null;

        result = (IAsset) new WCS_SitesVisitorsServiceAsset(ics, at);

        // Read returns 0 on success; any other code yields null. iDepType is unboxed here and must
        // not be null.
        if (result.Read(ics, lObjectId, iObjectVersion, bLock, iDepType.intValue(), loadoption) != 0) {
                result = null;
            } else {
            // Post-read cache handling runs only when the loaded id equals the requested one; no
            // tags are set on this path.
            if (((IAsset) result).GetObjectId().equals(lObjectId)) { // Sanity check

                    int depType = (iDepType == null) ? -1 : iDepType.intValue();

                    Asset.handleCachePostRead(ics, result, loadoption, iObjectVersion, depType);
                }
            }
        } else {
        // A cached asset skips Read and only has its dependencies tracked.
        int depType = (iDepType == null) ? -1 : iDepType.intValue();

            result.trackCachedDependencies(ics, depType);
        }

        return result;
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType,
    int loadoption, String site) {
        AssetType at = LookupAssetType(ics, sAssetType);

        if (at == null)
            return null;

        WCS_SitesVisitorsServiceAsset result = new WCS_SitesVisitorsServiceAsset(ics, at);
        FTValList list = new FTValList();

        // The query list holds the optional site and the single field/value pair to match.
        if (site != null) {
        list.setValString("site", site);
        }

        list.setValString(sField, sValue);

        // A nonzero Read code returns null.
        if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0)
            result = null;

        return result;
    }

    public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list, String listname) {
    Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
    }

    /**
     * Each asset adds its own publish dependencies to the list in array order; an empty array adds
     * nothing.
     */
    public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname) {
        IAsset asset = null;

        for (int i = 0; i < assets.length; i++) {
            asset = assets[i];
            asset.getPubDependencies(ics, list);
        }
    }

    public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
        // Built from a fresh AssetTypeProperties, not the AMAsset defaults, so only the flags set
        // here and below apply.
        AssetTypeProperties props = new AssetTypeProperties();

        props.setIsAssetMakerAsset(true);
        props.setCanAddSubtypes(false);
        props.setIsCoreAssetType(true);
        props.setIsFlexAsset(false);
        props.setCanPreview(false);

        // This ICS variable names the type whose descriptor tags are currently loaded; if it is
        // absent or names another type, the descriptor is loaded and GenAssetTags regenerates the
        // variables.
        String name = ics.GetVar("assetmaker/assettags/assettype");

        if ((name == null) || (!name.equals(sAssetType))) {
            String descriptor = LoadDescriptorFile(ics, sAssetType);

            // With no descriptor the base properties are returned, and the render setting is never
            // read.
            if (descriptor == null) {
                return props;
            }

            // Cleared before regenerating so a renderusingtemplate value left by another type
            // cannot be read for this one.
            ics.RemoveVar("assetmaker/assettags/renderusingtemplate");
            GenAssetTags(ics, descriptor);
        }

        String renders = ics.GetVar("assetmaker/assettags/renderusingtemplate");

        // Only "no", in any case, turns off template rendering, subtypes and preview; any other
        // value or none leaves the properties as built above.
        if ((renders != null) && (renders.equalsIgnoreCase("no"))) {
            props.setRenderUsingTemplate(false);
            props.setCanAddSubtypes(false);
            props.setCanPreview(false);
        }

        return props;
    }

    public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) {
    return Asset.createAssetTypeDescriptor(ics, typeName);
    }

    @Override
    public int Void(ICS ics) {
        // Defaults bLeaveUpdateDate to false.
        return Void(ics, false);
    }

    @Override
    public int Void(ICS ics, boolean bLeaveUpdateDate) {
        // The name is captured before voiding so a later Save on this instance can send it with
        // the void operation.
        assetName = Get(FIELD_NAME);

        return super.Void(ics, bLeaveUpdateDate);
    }

    @Override
    public int Save(ICS ics, boolean bSaveAfterMirrorPublish) {
        // The new flag and storage type name are taken before super.Save, so the operation choice
        // below uses the asset's state at call time.
        boolean isNew = this.isNew();
        String assetType = this.getAssetType(ics).getStorageName();

        if (null == assetName) {
            assetName = Get(FIELD_NAME);
        }

        // The enabled field is read before the save and sent as-is to the worker.
        String fieldEnabled = Get(FIELD_ENABLED);
        final int status = super.Save(ics, bSaveAfterMirrorPublish);

        // A failed save returns its code at once: no ShareSubRoutine and no synchronization.
        if (status != 0) {
            return status;
        }

        ShareSubRoutine(ics, "0");

        String visitorsURL = VisitorServiceHelper.getInstance().getSvsUrl(ics);
        // A blank or malformed URL skips synchronization entirely.
        boolean needToSynchronize = this.validateVisitorsURL(visitorsURL);

        if (needToSynchronize) {
            // Operation codes: 1 for a new asset, 2 for an update, 3 when an existing asset's
            // status is "VO" (any case). For example, an existing asset with status "vo" gives 3.
            int OP_TYPE = 1;

            if (!isNew) {
                if ("VO".equalsIgnoreCase(Get("status"))) {
                    OP_TYPE = 3;
                } else {
                    OP_TYPE = 2;
                }
            } else {
                // A new asset is synchronized only when enabled is "Y" in any case; "N" or null
                // skips it.
                if (!"Y".equalsIgnoreCase(fieldEnabled)) {
                    needToSynchronize = false;
                }
            }

            if (needToSynchronize) {
                // Final copy so the anonymous callback can capture the chosen code.
                final int operation = OP_TYPE;
                // With a current transaction block, the worker runs as a global post-commit
                // callback, so it only runs after a commit; without one, it runs synchronously
                // here.
                TransactionBlock blk = TransactionBlockFct.getCurrentBlock();

                if (null != blk) {
                    blk.registerCallback(TransactionEvent.POST_COMMIT, new TransactionCallback() {
                        public void execute() throws Exception {
                            new VisitorServicesSynchronizationWorker(visitorsURL, assetType, assetName, fieldEnabled,
                                operation).synchronize();
                        }
                    }, TransactionBlock.Scope.GLOBAL);
                } else {
                    new VisitorServicesSynchronizationWorker(visitorsURL, assetType, assetName, fieldEnabled, operation)
                        .synchronize();
                }
            }
        }

        return status;
    }

    /**
     * Checks syntax only, since constructing a URL makes no connection. Null, empty or whitespace
     * returns false without logging; a value with no protocol, such as "svs/rest", throws
     * MalformedURLException, which is logged and returns false.
     */
    private boolean validateVisitorsURL(String visitorsURL) {
        if (StringUtils.isBlank(visitorsURL)) {
            return false;
        }

        try {
            new URL(visitorsURL);
        } catch (MalformedURLException ex) {
            SVS_LOGGER.error("Please check visitor services URL - " + visitorsURL);
            SVS_LOGGER.error(ex.getMessage());

            return false;
        }

        return true;
    }
}
