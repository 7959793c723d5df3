/*
 * Defines an asset type that is built only through static factories. Create resolves the type and
 * builds an empty asset. Load by id uses the asset cache when it can; otherwise it reads from
 * storage, hands the result to cache post-read handling, and sets tags from the
 * semicolon-separated "fwtags" request variable. Load by field queries on one field value,
 * optionally within a site. Each Save runs ShareSubRoutine after the superclass save, and the type
 * properties override six AMAsset defaults.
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
 * Protected constructors force use of Create or Load, which resolve the AssetType from its name
 * first.
 */
public class WCS_Dashboard extends AMAsset
{
    public static final String ASSETTYPE = "WCS_Dashboard";

    // DO NOT USE Constructors, use Create static method to
    // instantiate the asset
    protected WCS_Dashboard(ICS ics,AssetType type)
    {
        // Delegates with a null id; Load relies on this form and lets Read supply the stored data.
        this(ics,type,null); 
    }

    protected WCS_Dashboard(ICS ics,AssetType type, Long id)
    {
        super(ics,type, id);
    }

    /**
     * Create an initialized asset.
     * @param ics       ICS passed in from the JSP
     * @param sAssetType   asset's sub-type this constructor is being called for
     * @return an instance of WCS_Dashboard
     */
    public static IAbstractBase Create(ICS ics, String sAssetType)
    {
        // Create with no asset id.
        return Create(ics, sAssetType, null);
    }
    /**
     * Create an initialized asset.
     * @param ics       ICS passed in from the JSP
     * @param assetId asset id for the asset
     * @return an instance of WCS_Dashboard
     */
    public static IAbstractBase Create(ICS ics, String sAssetType, Long assetId)
    {
        // A type name that does not resolve gives a null result, not an exception.
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at == null) { return null; }
        WCS_Dashboard result = new WCS_Dashboard(ics,at, assetId);
        return result;
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, 
        boolean bLock, String sAssetType)
    {
        // Uses dependency type -1 and load option 2 as defaults.
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(-1), 2);
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion,
        boolean bLock, String sAssetType, Integer iDepType, int loadoption)
    {
        // lObjectId is unboxed to build the cache key, so a null id throws here.
        IAsset result =
                       getFromCache(ics, new AssetIdImpl(sAssetType, 
                         lObjectId.longValue()), loadoption, iObjectVersion);
        if (null == result) {
            // Use the real file name when the asset cache is available
            if (isAssetCacheAvailable (ics, sAssetType)) {
                // Set before Read, and only when the asset cache serves this type.
                ics.SetVar ("forceUseRealFileName", "true");
            }
            AssetType at = LookupAssetType(ics, sAssetType);
            if (at == null) { return null; }
            result = (IAsset)new WCS_Dashboard(ics,at);
            // A nonzero code from Read discards the instance and Load returns null; iDepType is
            // unboxed here and must be non-null.
            if (result.Read(ics,lObjectId,iObjectVersion,bLock,iDepType.intValue(), loadoption) != 0)
            { 	result = null;
            } else {
                // The post-read cache step is skipped unless the loaded object id matches the one
                // requested.
                if (((IAsset) result).GetObjectId ().equals (lObjectId)) { // Sanity check
                    int depType = iDepType==null?-1:iDepType.intValue();
                    Asset.handleCachePostRead (ics, result, loadoption, iObjectVersion,depType);
                }
                // Tags
                String tags = ics.GetVar("fwtags");
                // Splitting on ";" turns "a;b" into two tags; a missing or empty variable leaves
                // the asset with an empty tag list.
                if (tags != null && tags.length() > 0) {
                    String tagArray[] = tags.split(";");
                    ((AMAsset)result).setTags(Arrays.asList(tagArray));
                } else {
                    ((AMAsset)result).setTags(Collections.EMPTY_LIST);
                }
            }
        } else {
            // A cached asset is returned without Read; only its dependencies are tracked for this
            // request.
            int depType = iDepType==null?-1:iDepType.intValue();
            result.trackCachedDependencies (ics, depType);
        }
        return result;
    }
  public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType)
  {
    // Uses dependency type -1, load option 2 and no site.
    return Load(ics, sField, sValue, sAssetType, new Integer(-1), 2, null);
  }

  public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, 
                                                  Integer iDepType, String site)
  {
    // Fixes the load option at 2.
    return Load(ics, sField, sValue, sAssetType, iDepType, 2, site);
  }

  public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType,
                                                  Integer iDepType, int loadoption, String site)
  {
    AssetType at = LookupAssetType(ics, sAssetType);
    if (at == null) { return null; }
    WCS_Dashboard result = new WCS_Dashboard(ics,at);
    // The list carries the optional site plus the single field/value pair used as the lookup key.
    FTValList list = new FTValList();
    if (site != null)
    {
      list.setValString("site", site);
    }
    list.setValString(sField, sValue);
    // Any nonzero Read code makes this method return null; tags and the cache are not touched
    // here.
    if (result.Read(ics,list,iDepType.intValue(), loadoption) != 0)
    	result = null;
    return result;
  }

  public static void getPubDepsAll (ICS ics, String assetType, IAsset[] assets,
         AssetList list, String listname)
  {
    // Passes straight through to Asset.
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
    // Takes the AMAsset defaults, then forces core, non-flex, no preview, no template rendering,
    // no subtypes and an editable type.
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
    int ret = super.Save(ics, bSaveAfterMirrorPublish);
    // ShareSubRoutine is called even when super.Save returned a nonzero failure code, and that
    // code is still returned.
    ShareSubRoutine(ics, "0");
    return ret;   
  }
  @Override
  public int Save(ICS ics)
  {
    int ret = super.Save(ics);
    // Same sequence as the two-argument Save.
    ShareSubRoutine(ics, "0");
    return ret;   
  }

}
