/*
 * Models one dimension asset, whose name is a field and whose group is kept as the subtype. Static
 * factories create instances, forcing the Locale subtype, and load them from the cache or the
 * database as the Device type does. Install adds a unique index on name and subtype, and the type
 * properties declare that names must be unique. The two reference methods write the dimension sets
 * and assets that refer to a dimension into an FTValList. Entries are keyed by id with the type as
 * value, and then the base asset logic runs or errno is cleared.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.DimSetEnabledDimensionManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents an individual dimension within a dimension set.
 */
public class DimensionAssetInstance extends BulkAsset implements Dimension, IAsset, IAbstractNode {
	private static final long	serialVersionUID	= 7902353330162083038L;

	public static final String DIMENSION_ASSET_TYPE_NAME = "Dimension";
	
	protected DimensionAssetInstance(ICS ics, AssetType type) {
		this(ics, type, null);
	}
	
	protected DimensionAssetInstance(ICS ics, AssetType type, Long id) {
		super(ics, type, id);
	}
	
	public void setName(String name) {
		Set("name", name);
	}
	
	public String getName() {
		return Get("name");
	}
	
	public String getGroup() {
		// The group is the subtype, read with a null argument.
		return getSubtype(null);
	}

	public void setGroup(String group) {
		// Stores the group as the subtype.
		SetSubtype(null, group);
	}
	
	public static IAbstractBase Create(ICS ics, String sAssetType) {
		return Create(ics, sAssetType, null);
	}

    public static IAbstractBase Create(ICS ics, String sAssetType, Long assetId) {
    	// An unknown type is logged and returns null instead of throwing.
    	AssetType at = (AssetType) Asset.LookupAssetType(ics, sAssetType);
    	if (at == null) {
        	getLog().error("Unable to create asset - asset type '" + sAssetType + "' cannot be looked up");
            return (null);
        }
        
        DimensionAssetInstance result = new DimensionAssetInstance(ics, at, assetId);

        //make sure subtype is set to Locale
        result.Set("subtype", "Locale");
        
        return (result);
    }
    
    public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sAssetType) {
    	// The base install runs first so that the table exists before the index is added.
    	int result = Asset.Install(ics, schema, uploadDir, aclList, bTrack, sAssetType);
    	//create the proper indices for the table
        String indexString = "CREATE UNIQUE INDEX I_" + sAssetType + " ON " + sAssetType + " (" + "name" + "," +
        						"subtype" + ")";

        //execute the SQL to create the index(es)
        StringBuffer sqlError = new StringBuffer();
        // Cleared first so that errno afterwards reflects only the index statement.
        ics.ClearErrno();
        IList rows = ics.SQL(sAssetType,indexString,null,-1,false,sqlError);
        if (rows == null) {
        	int sqlErrorNo = ics.GetErrno();
        	// Errno 0 and -502 pass silently; any other code is only logged, and install still
        	// reports the base result.
        	if (sqlErrorNo != 0 && sqlErrorNo != -502)
        		getLog().warn("Warning: couldn't create unique index on Dimension table: " + sqlErrorNo + ":" + sqlError);
        }
        
        return result;
    }
    
    public static int Deinstall(ICS ics, String sAssetType) {
    	return Asset.Deinstall(ics, sAssetType);
    }

    public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
        AssetTypeProperties props = new AssetTypeProperties();
        props.setIsCoreAssetType(true);
        props.setIsFlexAsset(false);
        props.setIsAssetMakerAsset(false);
        // Matches the unique index that Install creates on name and subtype.
        props.setNameMustBeUnique(true);
        props.setCanAddSubtypes(true);
        props.setUsesSitePlanTree(false);
        props.setCanPreview(false);
        props.setRenderUsingTemplate(false);

        return props;
    }
    
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType) {
    	// Default overload: dependency type -1, load option 2.
    	return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(-1), 2);
    }
    
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType) {
    	return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, iDepType, 2);
    }
    
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType, int loadoption) {
    	// A cache hit returns the cached instance after recording its dependencies, with no read.
    	IAsset result = Asset.getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId), loadoption, iObjectVersion);
    	if (null == result) {
    		// The flag is set only for the read below and is removed afterwards whether the read
    		// succeeds or fails.
    		if ( isAssetCacheAvailable(ics, sAssetType)) {
    			ics.SetVar("forceUseRealFileName", "true");
			}

	        AssetType at = (AssetType) Asset.LookupAssetType(ics, sAssetType);
	        if (at == null)
	            return (null);
	            
	        result = new DimensionAssetInstance(ics, at);
	        // A nonzero Read result discards the instance and returns null.
	        if (result.Read(ics, lObjectId, iObjectVersion, bLock, iDepType.intValue(), loadoption) == 0) {
	        	// Cache post-processing runs only when the id read back matches the one requested.
	        	if (result.GetObjectId().equals(lObjectId)) {
		        	int depType = iDepType == null? -1 : iDepType.intValue();
		            handleCachePostRead(ics, result, loadoption, iObjectVersion, depType);
	        	}
	        } else {
	        	result = null;
	        }
	        ics.RemoveVar("forceUseRealFileName");
    	} else {
    		int depType = iDepType == null? -1 : iDepType.intValue();

			result.trackCachedDependencies(ics, depType);
    	}
        return (result);
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType) {
    	// Goes to the generic Asset.Load, not to this class's overloads.
    	return Asset.Load(ics, sField, sValue, sAssetType, Integer.valueOf(-1), null);
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site) {
    	return Asset.Load(ics, sField, sValue, sAssetType, iDepType, 2, site);
    }
    
    /**
     * iDepType is unboxed directly, so it must not be null; site is added only when given.
     */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, int loadoption, String site) {
        AssetType at = (AssetType) Asset.LookupAssetType(ics, sAssetType);
        if (at == null)
            return (null);
            
        DimensionAssetInstance result = new DimensionAssetInstance(ics, at);
        
        FTValList list=new FTValList();
        list.setValString( sField, sValue );
        if(site!=null)list.setValString("site", site);
        
        if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0) {
	            result = null;
        }
        return (result);
    }
    
    public static FTValList Inspect(ICS ics, String sAssetType, String subtype, FTValList fieldlist, Long pubid) {
        return Asset.Inspect(ics, sAssetType, subtype, fieldlist, pubid);
    }
    
    public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName)
	{
	    return Asset.createAssetTypeDescriptor(ics, typeName);
	}
    
    /**
     * Also collects the dimension sets that refer to the given dimension assets.
     */
    public static int getAssetsReferringToAssets(ICS ics, String assettype,
	    Hashtable assets, FTValList referringAssets)
    {
      // A null or empty table skips the dimension set lookup, but the base lookup still runs.
      if ((assets != null) && (assets.size() > 0))
      {
        DimensionSupportManagerFactory dsmf  = DimensionSupportManagerFactory.getInstance(ics);
         
        DimSetEnabledDimensionManager dsedm =
       	 dsmf.getDimSetEnabledDimensionManager("DimensionSet");
      
        // Keys must be numeric id strings; Long.valueOf throws on anything else.
        for (Enumeration keys = assets.keys(); keys.hasMoreElements();)
        {
          AssetId[] referringDsets = dsedm.getAssetsReferringToDimension(
        		  new AssetIdImpl(assettype,Long.valueOf((String)keys.nextElement())));
          
          for (AssetId referer : referringDsets)
          {
        	  // Keyed by referrer id with its type as the value, so a repeated id overwrites the
        	  // earlier entry.
        	  referringAssets.setValString(String.valueOf(referer.getId()),referer.getType());
          }
        }
      }
      // The base lookup adds the other referrers to the same list, and its return code is
      // returned.
      return Asset.getAssetsReferringToAssets(ics, assettype,assets,referringAssets);
    }
    
    /**
     * Adds the assets of the given type that refer to the given dimension.
     */
    public static void notifyOfGetReferring(ICS ics, String assettype,
	                                    Long assetid, String notifiedAssetType,
	                                    FTValList referringAssets) {

    	DimensionSupportManagerFactory dsmf  = DimensionSupportManagerFactory.getInstance(ics);
        // Uses the dimension manager of the notified asset type to find its assets that point at
        // this dimension.
        AssetDimensionManager adm = dsmf.getAssetDimensionManager(assettype);
        AssetId[] referringDsets = adm.getAssetsReferringToDimension(new AssetIdImpl("Dimension", assetid));
        for (AssetId referer : referringDsets)
        {
        	// Same id-to-type form as getAssetsReferringToAssets, so both can fill one list.
        	referringAssets.setValString(String.valueOf(referer.getId()),referer.getType());
        }
        
        // reset errno so errors left by the lookups do not leak to the caller
        ErrorCode.Clear(ics);
    }

    /**
     * Returns a string representation of this Dimension asset instance
     * @see java.lang.Object#toString()
     */
    public String toString(){
    	// With name "en_US" the result is the base string followed by "(en_US)".
    	String name = Get("name");
    	if (name != null)
    		return super.toString() + "(" + name + ")";
    	else
    		return super.toString();
    }
    
    public void writeBinaryObject(final ObjectOutputStream out) throws IOException {
		// Adds nothing to the base serialization; no fields of its own are written.
		super.writeBinaryObject(out);
	}

	public void readBinaryObject(final ObjectInputStream in) throws Exception {
		super.readBinaryObject(in);
	}
}
