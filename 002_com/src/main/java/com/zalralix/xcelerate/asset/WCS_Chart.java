/*
 * Defines an asset type whose instances come only from static factories. Create resolves the type
 * and builds an empty asset. Load by id tries the asset cache first; on a miss it reads from
 * storage, registers the result with cache post-read handling, and attaches tags taken from the
 * "fwtags" request variable. Load by field looks the asset up by one field value, optionally
 * limited to a site. Both Save overrides run ShareSubRoutine after the superclass save. The type
 * properties start from the AMAsset defaults and fix six flags.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.Arrays;
import java.util.Collections;

/**
 * Constructors are protected, so callers get instances through Create or Load, which first resolve
 * the AssetType.
 */
public class WCS_Chart extends AMAsset
{
    public static final String ASSETTYPE = "WCS_Chart";

    // DO NOT USE Constructors, use Create static method to
    // instantiate the asset
    protected WCS_Chart(ICS ics,AssetType type)
    {
        // Passes a null id on to the three-argument constructor; this is the form Load uses before
        // Read fills in the stored data.
        this(ics,type,null); 
    }

    protected WCS_Chart(ICS ics,AssetType type, Long id)
    {
        super(ics,type, id);
    }

    /**
     * Create an initialized asset.
     * @param ics       ICS passed in from the JSP
     * @param sAssetType   asset's sub-type this constructor is being called for
     * @return an instance of WCS_Chart
     */
    public static IAbstractBase Create(ICS ics, String sAssetType)
    {
        // Same as the three-argument Create with a null asset id.
        return Create(ics, sAssetType, null);
    }
    /**
     * Create an initialized asset.
     * @param ics       ICS passed in from the JSP
     * @param assetId asset id for the asset
     * @return an instance of WCS_Chart
     */
    public static IAbstractBase Create(ICS ics, String sAssetType, Long assetId)
    {
        // An unknown type name makes LookupAssetType return null, and Create then returns null
        // instead of throwing.
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at == null) { return null; }
        WCS_Chart result = new WCS_Chart(ics,at, assetId);
        return result;
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, 
        boolean bLock, String sAssetType)
    {
        // Defaults are dependency type -1 and load option 2.
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(-1), 2);
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion,
        boolean bLock, String sAssetType, Integer iDepType, int loadoption)
    {
        // The cache is keyed by type name and numeric id; lObjectId is unboxed here, so it must
        // not be null.
        IAsset result =
                       getFromCache(ics, new AssetIdImpl(sAssetType, 
                         lObjectId.longValue()), loadoption, iObjectVersion);
        if (null == result) {
            // Use the real file name when the asset cache is available
            if (isAssetCacheAvailable (ics, sAssetType)) {
                // This request variable is set before Read only when the asset cache is available
                // for this type.
                ics.SetVar ("forceUseRealFileName", "true");
            }
            AssetType at = LookupAssetType(ics, sAssetType);
            if (at == null) { return null; }
            result = (IAsset)new WCS_Chart(ics,at);
            // Read returns 0 on success; any other code drops the instance and the caller gets
            // null. iDepType is unboxed here, so it must be non-null on the cache-miss path.
            if (result.Read(ics,lObjectId,iObjectVersion,bLock,iDepType.intValue(), loadoption) != 0)
            { 	result = null;
            } else {
                // Post-read cache handling runs only when the id that Read produced equals the
                // requested id.
                if (((IAsset) result).GetObjectId ().equals (lObjectId)) { // Sanity check
                    int depType = iDepType==null?-1:iDepType.intValue();
                    Asset.handleCachePostRead (ics, result, loadoption, iObjectVersion,depType);
                }
                // Tags
                String tags = ics.GetVar("fwtags");
                // Tags come from "fwtags" split on semicolons, e.g. "red;blue" gives
                // ["red","blue"]; a null or empty value sets an empty list.
                if (tags != null && tags.length() > 0) {
                    String tagArray[] = tags.split(";");
                    ((AMAsset)result).setTags(Arrays.asList(tagArray));
                } else {
                    ((AMAsset)result).setTags(Collections.EMPTY_LIST);
                }
            }
        } else {
            // On a cache hit no Read happens; only the cached asset's dependencies are recorded
            // for this request.
            int depType = iDepType==null?-1:iDepType.intValue();
            result.trackCachedDependencies (ics, depType);
        }
        return result;
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType)
    {
        // Defaults are dependency type -1, load option 2 and no site restriction.
        return Load(ics, sField, sValue, sAssetType, new Integer(-1), 2, null);
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, 
                                                  Integer iDepType, String site)
    {
        // Defaults the load option to 2.
        return Load(ics, sField, sValue, sAssetType, iDepType, 2, site);
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType,
                                                  Integer iDepType, int loadoption, String site)
    {
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at == null) { return null; }
        WCS_Chart result = new WCS_Chart(ics,at);
        // The query list holds the optional site and the one field/value pair that Read matches
        // on.
        FTValList list = new FTValList();
        if (site != null)
        {
            list.setValString("site", site);
        }
        list.setValString(sField, sValue);
        // A nonzero Read code means no match or failure, and null is returned; no cache or tag
        // handling is done on this path.
        if (result.Read(ics,list,iDepType.intValue(), loadoption) != 0)
            result = null;
        return result;
    }

    public static void getPubDepsAll (ICS ics, String assetType, IAsset[] assets,
         AssetList list, String listname)
    {
        // Delegates unchanged to Asset.
        Asset.getPubDepsAll (ics, assetType, assets, list, listname);
    }
    
    public static void getPubDepsAll (ICS ics, String assetType, String ids,
                                                     char delim, AssetList list, String listname)
    {
        Asset.getPubDepsAll (ics, assetType, ids, delim, list, listname);
    }

    public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics,String typeName)
    {
         return Asset.createAssetTypeDescriptor (ics, typeName);
    }

    public static IAssetTypeProperties getAssetTypeProperties(ICS ics,String sAssetType)
    {
        // Starts from the AMAsset defaults and overrides six flags: core type, not flex, no
        // preview, no template rendering, no subtypes, editable type.
        IAssetTypeProperties props = AMAsset.getAssetTypeProperties(ics,sAssetType);
        props.setIsCoreAssetType(true);
        props.setIsFlexAsset(false);
        props.setCanPreview(false);
        props.setRenderUsingTemplate(false);
        props.setCanAddSubtypes(false);
        props.setCanEditAssetType(true);
        return props;
    }
    
    @Override
    public int Save(ICS ics, boolean bSaveAfterMirrorPublish)
    {
        // ShareSubRoutine runs whatever super.Save returns, so a save that fails with a nonzero
        // code still runs it; that code is then returned unchanged.
        int ret = super.Save(ics, bSaveAfterMirrorPublish);
        ShareSubRoutine(ics, "0");
        return ret;   
    }
    @Override
    public int Save(ICS ics)
    {
        int ret = super.Save(ics);
        // Same order as the two-argument Save: save first, then ShareSubRoutine, then return the
        // save code.
        ShareSubRoutine(ics, "0");
        return ret;   
    }
}
