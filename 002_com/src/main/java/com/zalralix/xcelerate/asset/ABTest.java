/*
 * Loads, creates and describes A/B test assets, and scans each test's stored targeting, context
 * and variant JSON to collect publish dependencies or to swap asset ids for local ones. The Create
 * and Load factories resolve the asset type first and return null when the type is unknown or the
 * read fails. The id-based Load tries the cache before reading. getPubDepsAll(ics, asset, list)
 * sends every candidate reference through addPubDepIfAssetId, which counts only ids already in the
 * list or ids of existing assets. maybeUpdateContext and maybeUpdateVariants rewrite the context
 * and variants strings through an IdMapKeeper, and getLoadOption raises load option 1 to 2 when
 * isLockedDown is true.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.abtest.beans.AllVariants;
import com.ralbevex.abtest.beans.SingleDiff;
import com.ralbevex.abtest.beans.SingleSlot;
import com.ralbevex.abtest.beans.SingleVariant;
import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.realtime.idmapping.IdMapKeeper;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Asset implementation for A/B test assets.
 */
@Deprecated
public class ABTest extends AMAsset {

	private static final long serialVersionUID = -5550919139997853502L;

	protected ABTest(ICS ics, AssetType assetType) {
		super(ics, assetType);
	}

	protected ABTest(ICS ics, AssetType assetType, Long objectId) {
		super(ics, assetType, objectId);
	}

    /**
     * Same as the three-argument Create with no asset id passed.
     */
    static public IAbstractBase Create(ICS ics, String sAssetType) {
        return Create(ics, sAssetType, null);
    }

    /**
     * Returns null when the asset type name cannot be resolved, otherwise a new instance of that
     * type that has not been read yet.
     */
    static public IAbstractBase Create(ICS ics, String sAssetType, Long assetId) {
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at==null) return null;
        ABTest result = new ABTest(ics, at, assetId);
        return result;
    }

    /**
     * Defaults to dependency type -1 and load option 2.
     */
    static public IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType) {
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(-1), 2);
    }
    
    /**
     * A cache hit keyed on type, id, load option and version is returned after only recording its
     * cached dependencies. Otherwise a new instance is read, and any nonzero read code makes the
     * result null.
     */
    static public IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType, int loadoption) {
        // Look in cache
    	IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId), loadoption, iObjectVersion);

        // Otherwise use normal load
        if(null == result){
            if(isAssetCacheAvailable(ics, sAssetType)) {
                // Sets forceUseRealFileName on the context before the read, only when the asset
                // cache is available for this type.
                ics.SetVar("forceUseRealFileName", "true");
            }
            AssetType at = LookupAssetType(ics, sAssetType);
            if (at==null) return null;
    	    result = new ABTest(ics, at);

    	    // iDepType is unboxed here, so callers must pass a non-null value.
    	    int readRC = result.Read(ics, lObjectId, iObjectVersion, bLock, iDepType.intValue(), loadoption);

    	    if (readRC != 0) {
    	    	result = null;
            }
    	    else {
    	    	// Post-read cache handling runs only when the object id that was read equals the
    	    	// requested one.
    	    	if(result.GetObjectId().equals(lObjectId)) {
    	    		int depType = iDepType == null ? -1 : iDepType.intValue();
    	    		Asset.handleCachePostRead(ics, result, loadoption, iObjectVersion, depType);
    	    	}

    	    	// Keep the tags in memory
    	    	String tags = ics.GetVar("fwtags");
    	    	if(tags != null && tags.length() > 0) {
    	    		String tagArray[] = tags.split(";");
    	    		((AMAsset)result).setTags(Arrays.asList(tagArray));
    	    	}
    	    	else
    	    		((AMAsset)result).setTags(Collections.EMPTY_LIST);
    	    }
    	    
         }else{
            // The cache path skips the read but still records dependencies with the same -1
            // default.
            int depType = iDepType == null ? -1 : iDepType.intValue();
            result.trackCachedDependencies(ics, depType);
         }
        return result;
    }
    
    /**
     * Defaults to dependency type -1, load option 2 and no site restriction.
     */
    static public IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType) {
        return Load(ics, sField, sValue, sAssetType, new Integer(-1), 2, null);
    }

    static public IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site) {
        return Load(ics, sField, sValue, sAssetType, iDepType, 2, site);
    }

    /**
     * @param ics CAS context
     * @param sField Name of column to be read with (in most cases this is name)
     * @param sValue Value of specified field to read with (in most cases this is asset name)
     * @param sAssetType Asset type
     * @param iDepType Dependency dirty level
     * @param loadoption Load option passed to the read
     * @param site Site to restrict the read to, or null
     */
    static public IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, int loadoption, String site) {
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at==null) return null;
        ABTest result = new ABTest(ics, at);

        // The lookup field and, when given, the site go into one value list for the read. A
        // nonzero read result yields null.
        FTValList list = new FTValList();
        if (site != null) {
        	list.setValString("site", site);
        }
        list.setValString(sField, sValue);
        if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0) {
            result = null;
        }

        return result;
    }

    /**
     * Runs the generic dependency step for the whole array, then adds each asset's own references.
     * A null array adds nothing beyond the generic step.
     */
    static public void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname) {
        Asset.getPubDepsAll(ics, assetType, assets, list, listname);

        // get "dependencies" of any dependent assets as well
        if (assets != null) {
	        for (IAsset asset : assets) {
	        	getPubDepsAll(ics, asset, list);
	        }
        }
    }
    
    static public void getPubDepsAll(ICS ics, IAsset asset, AssetList list) {
    	
        // Every dependency found below is added with dependency type 2 in its string form.
        String deptype = ApprovedAssetDependencies.depTypeToString(2);
        AllVariants allVarBean = new AllVariants();
        
        // 1) tracktargetingto:segments
        // 1.1) ObjectId of the Segments used in targeting.
        String eligibilityCriteria = asset.Get("targetcriteria");
        // Segments count only when targetcriteria is exactly "segments". Eligibility is a comma
        // list whose entries are trimmed and prefixed, so " 12, 34" gives Segments:12 and
        // Segments:34, and blank entries are skipped.
        if("segments".equals(eligibilityCriteria)) {
        	String segments = asset.Get("eligibility");
        	if(Utilities.goodString(segments)){
	        	String[] segmentsArray = segments.split(",");
	        	for(String segmentId: segmentsArray){
	        		segmentId = segmentId.trim();
	        		if(Utilities.goodString(segmentId)) {
	        			String assetId = "Segments" + ":" + segmentId;
	        			addPubDepIfAssetId(ics, list, assetId, deptype);
	        		}
	        	}
        	}
        }

        // 2) context:eid
        // 2.1) Asset of the track point context.
        String context = asset.Get("context");
        if(Utilities.goodString(context)) {
        	// The context must split into exactly three parts with non-empty first two, and those
        	// two form the id. So "Page:100:x" adds Page:100, while a two-part value adds nothing.
        	String [] s = context.split(":");
        	if(s.length == 3 && Utilities.goodString(s[0]) && Utilities.goodString(s[1]))
        		addPubDepIfAssetId(ics, list, s[0] + ":" + s[1], deptype);
        }
        
        // 3) variants
        // 3.1) ObjectIds of the variant assets and all the supported elements
        String json = asset.Get("variants");
        // Parse errors are swallowed, and allVarBean stays the freshly constructed bean.
        if(!json.isEmpty()) {
	        try {
	        	ObjectMapper mapper = new ObjectMapper();
	        	allVarBean = mapper.readValue(json, AllVariants.class);
	        }
	        catch(JsonMappingException e){}
	        catch(JsonParseException e) {}
	        catch(IOException e) {}
        }
		if(allVarBean != null){
			List<SingleVariant> singleVariants = allVarBean.getVariants();
			// Each diff adds its parent type:id pair plus every entry of its values array. Each
			// slot adds its parent pair plus every value in every argument list.
			// addPubDepIfAssetId drops entries that do not parse as asset ids.
			for (SingleVariant variant: singleVariants){
				List<SingleDiff> diffs = variant.getDiffs();
				for(SingleDiff diff: diffs){
					String parentType = diff.getParentType();
					String parentId = diff.getParentId();
					if(Utilities.goodString(parentType) && Utilities.goodString(parentId)) {
						addPubDepIfAssetId(ics, list, parentType + ":" + parentId, deptype);
					}
					String[] values = diff.getValues();
					if(values != null) {
						for(String value:values) {
							addPubDepIfAssetId(ics, list, value, deptype);
						}
					}
				}
				List<SingleSlot> slots = variant.getSlots();
				for(SingleSlot slot : slots) {
					String parentType = slot.getParentType();
					String parentId = slot.getParentId();
					if(Utilities.goodString(parentType) && Utilities.goodString(parentId)) {
						addPubDepIfAssetId(ics, list, parentType + ":" + parentId, deptype);
					}
					Map<String, List<String>> argsMap = slot.getArguments();
					if(argsMap != null) {
						for (List<String> values:argsMap.values()) {
							for (String value:values) {
								addPubDepIfAssetId(ics, list, value, deptype);
							}
						}
					}
				}
			}
	    }
	}

	static public void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list, String listname) {
	    Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
	}

	/**
	 * Returns true when the value parses to an asset id that is either already in the list or
	 * exists and is added now. Blank or unparsable values and missing assets return false. The
	 * contains check runs first, so listed ids skip the existence lookup.
	 */
	static public boolean addPubDepIfAssetId(ICS ics, AssetList list, String value, String deptype) {
		boolean bAdded = false;

		if(Utilities.goodString(value)) {
			AssetId assetId = AssetUtil.toAssetId(value);
			if (assetId != null) {
				//
				// added to support asset references that do not have
				// corresponding asset records, for example, sites
				//
				if (list.contains(new DependentAsset(assetId.getType(), Long
						.valueOf(assetId.getId()), null))) {
					bAdded = true;
				} else {
					//
					// Make sure asset exists. It ensures that dependendts are not added
					// for combo assets like PageSlot
					//
					if (AssetUtil.assetExists(ics, assetId.getType(),
							assetId.getId())) {
						list.add(ics, assetId.getType(), Long.valueOf(assetId
								.getId()), deptype);
						bAdded = true;
					}
				}
			}
		}
		return bAdded;
	}
	
	/**
	 * Swaps the type:id prefix of a three-part context for the mapped local id and keeps the third
	 * part, so "Page:100:x" becomes the mapped id's string plus ":x". Other part counts,
	 * unparsable ids and ids without a mapping are returned unchanged.
	 */
	static public String maybeUpdateContext(ICS ics, IdMapKeeper mapKeeper, String context) {
		if (Utilities.goodString(context)) {
			String[] s = context.split(":");
			if (s.length == 3) {
				AssetId assetId = AssetUtil.toAssetId(s[0] + ":" + s[1]);
				if (assetId != null) {
					AssetId mappedId = mapKeeper.getLocalIdFor(ics, assetId);
					if (mappedId != null) {
						context = mappedId.toString() + ":" + s[2];
					}
				}
			}
		}
		return context;
	}
	
	/**
	 * Parses the variants JSON, rewrites ids in place on the beans and always serializes again.
	 * Even a null, empty or unparsable input returns the JSON of the bean in hand rather than the
	 * original text.
	 */
	static public String maybeUpdateVariants(ICS ics, IdMapKeeper mapKeeper, String json) {
		AllVariants allVarBean = new AllVariants();
		if(json != null && !json.isEmpty()) {
	        try {
	        	ObjectMapper mapper = new ObjectMapper();
	        	allVarBean = mapper.readValue(json, AllVariants.class);
	        }
	        catch(JsonMappingException e){}
	        catch(JsonParseException e) {}
	        catch(IOException e) {}
		}
		List<SingleVariant> singleVariants = allVarBean.getVariants();
		for (SingleVariant variant: singleVariants){
			List<SingleDiff> diffs = variant.getDiffs();
			for(SingleDiff diff: diffs){
				String parentType = diff.getParentType();
				String parentId = diff.getParentId();
				if(Utilities.goodString(parentType) && Utilities.goodString(parentId)) {
					// parentId is parsed as a long, so a non-numeric value throws
					// NumberFormatException here. Only the id is replaced and the parent type is
					// kept.
					AssetId mappedId = mapKeeper.getLocalIdFor(ics, new AssetIdImpl(parentType, Long.parseLong(parentId)));
					if (null != mappedId) {
						diff.setParentId(Long.toString(mappedId.getId()));
					}
				}
				String[] values = diff.getValues();
				if(values != null) {
					// Each value that parses and has a mapping is replaced in the array by the
					// mapped id's string, and the others stay as they were.
					for(int v=0; v<values.length; v++) {
						AssetId mappedId = maybeUpdateValue(ics, mapKeeper, values[v]);
						if (null != mappedId) {
							values[v] = mappedId.toString();
						}
					}
				}
				diff.setValues(values);
			}
			List<SingleSlot> slots = variant.getSlots();
			for(SingleSlot slot : slots) {
				String parentType = slot.getParentType();
				String parentId = slot.getParentId();
				if(Utilities.goodString(parentType) && Utilities.goodString(parentId)) {
					AssetId mappedId = mapKeeper.getLocalIdFor(ics, new AssetIdImpl(parentType, Long.parseLong(parentId)));
					if (null != mappedId) {
						slot.setParentId(Long.toString(mappedId.getId()));
					}
				}
				Map<String, List<String>> argsMap = slot.getArguments();
				if(argsMap != null) {
					for (List<String> values:argsMap.values()) {
						// Argument lists are changed in place with set, so they must be modifiable
						// lists.
						for (int v=0; v<values.size(); v++) {
							String value = values.get(v);
							AssetId mappedId = maybeUpdateValue(ics, mapKeeper, value);
							if (null != mappedId) {
								values.set(v, mappedId.toString());
							}
						}
					}
					slot.setArguments(argsMap);
				}
			}
		}
		// valueToTree followed by toString produces the JSON text returned.
		ObjectMapper mapper = new ObjectMapper();
		json = mapper.valueToTree(allVarBean).toString();
		return json;
	}
	
	/**
	 * Returns the local id for a parsable asset id string, or null for blank, unparsable or
	 * unmapped values.
	 */
	private static AssetId maybeUpdateValue(ICS ics, IdMapKeeper mapKeeper, String value) {
		AssetId mappedId = null;
		if(Utilities.goodString(value)) {
			AssetId assetId = AssetUtil.toAssetId(value);
			if (assetId != null) {
				mappedId = mapKeeper.getLocalIdFor(ics, assetId);
			}
		}
		return mappedId;
	}

	@Override
	protected int SaveNoLocks(ICS ics, boolean bSaveAfterMirrorPublish, IAssetDataAccumulator ada) {
        int ret = super.SaveNoLocks(ics, bSaveAfterMirrorPublish, ada);
        return ret;
    }

    static  public int SaveAllNoLocks(ICS ics, String assetType, IAsset[] assets, boolean bSaveAfterMirror, IAssetDataAccumulator ada) {
        int ret = AMAsset.SaveAllNoLocks(ics, assetType, assets, bSaveAfterMirror, ada);
        return ret;
    }

    // switches load option 1 to 2 when the asset is locked down
    @Override
    public int getLoadOption() {
        // Only option 1 can be raised to 2; every other value passes through unchanged.
        int loadOption = super.getLoadOption();
        if (loadOption == 1) {
            if (isLockedDown()) {
            	loadOption = 2;
            }
        }
        return loadOption;
    }

    /** 
     * returns true when asset is in a publish target, or when that cannot be checked
     * @return whether the asset is locked down
     */
    protected boolean isLockedDown() {
        // Starts as locked down, so a missing manager or any exception while fetching publish
        // target ids yields true. Otherwise locked down means at least one publish target id was
        // returned.
        boolean bLockedDown = true;
        Session ses = SessionFactory.getSession();
        ABTestAssetManager mgr = (ABTestAssetManager) ses
                .getManager(ABTestAssetManager.class.getName());
        if (null != mgr) {
            try {
            	Long assetId = this.GetObjectId();
                List<Long> pubTargetIds = mgr.getPublishTargetIds(assetId);
                bLockedDown = ! pubTargetIds.isEmpty();
            } catch (Exception e) {
            }
        }
        return bLockedDown;
    }

    static public IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName){
        return Asset.createAssetTypeDescriptor(ics, typeName);
    }

    static public IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
        // Starts from the AMAsset properties and marks the type as core and not flex. Preview,
        // template rendering, subtypes and type editing are all disabled.
        IAssetTypeProperties props = AMAsset.getAssetTypeProperties(ics, sAssetType);
        props.setIsCoreAssetType(true);
        props.setIsFlexAsset(false);
        props.setCanPreview(false);
        props.setRenderUsingTemplate(false);
        props.setCanAddSubtypes(false);
        props.setCanEditAssetType(false);
        return props;
    }
}
