/*
 * Defines a link-set asset type on top of BulkAsset whose linksetDef table adds a category,
 * keywords and ten numbered link/link-type column pairs. Create presets only the category; Install
 * appends the missing linksetDef columns to the schema before Asset.Install. The Load overloads
 * fetch by id, trying the asset cache first, or read by one field/value pair with an optional
 * site. Inspect offers category as a catalog-driven drop-down, and getAttributeDefs merges the
 * column definitions and a category enum into the inherited attribute list.
 */
package com.zalralix.sampleasset.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetColDef;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.BulkAsset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The 'Linkset' Asset Type
 */
public class Linkset extends BulkAsset {

    private static final long serialVersionUID = 2763230354059359519L;
    
    // Named fields to access the data in the record.

    private static final String CATEGORY = "category";
    private static final String KEYWORD = "keyword";
    private static final String LINK = "link";
    private static final String TYPE = "type";
    
	/**
	 * Slots link0 through link9 each pair a link column with a linkNtype column, both labelled
	 * generically; adding a slot means adding both entries here, because Install, Inspect and
	 * getAttributeDefs all read this array.
	 */
	private static final AssetColDef linksetDef[] = {
        new AssetColDef("category", 12, 4, false, false, "Category"),
        new AssetColDef("keyword", 12, 128, false, false, "Keyword"),
        new AssetColDef("link0", 12, 2000, false, false, "Link"),
        new AssetColDef("link1", 12, 2000, false, false, "Link"),
        new AssetColDef("link2", 12, 2000, false, false, "Link"),
        new AssetColDef("link3", 12, 2000, false, false, "Link"),
        new AssetColDef("link4", 12, 2000, false, false, "Link"),
        new AssetColDef("link5", 12, 2000, false, false, "Link"),
        new AssetColDef("link6", 12, 2000, false, false, "Link"),
        new AssetColDef("link7", 12, 2000, false, false, "Link"),
        new AssetColDef("link8", 12, 2000, false, false, "Link"),
        new AssetColDef("link9", 12, 2000, false, false, "Link"),
        new AssetColDef("link0type", 12, 128, false, false, "Link Type"),
        new AssetColDef("link1type", 12, 128, false, false, "Link Type"),
        new AssetColDef("link2type", 12, 128, false, false, "Link Type"),
        new AssetColDef("link3type", 12, 128, false, false, "Link Type"),
        new AssetColDef("link4type", 12, 128, false, false, "Link Type"),
        new AssetColDef("link5type", 12, 128, false, false, "Link Type"),
        new AssetColDef("link6type", 12, 128, false, false, "Link Type"),
        new AssetColDef("link7type", 12, 128, false, false, "Link Type"),
        new AssetColDef("link8type", 12, 128, false, false, "Link Type"),
        new AssetColDef("link9type", 12, 128, false, false, "Link Type")
    };

    /**
     * Constructor used when a new blank record is created.
     */
    protected Linkset(ICS ics, AssetType type){ 
    	// Delegates with a null id, so new and loaded records share one construction path;
    	// instances come from Create or Load.
    	this(ics, type, null);
    }
    
    /**
     * Constructor used when a database record is loaded.
     */
    protected Linkset(ICS ics, AssetType type, Long Id) {
        super(ics, type, Id);
    }
    
    /**
     * Creates a new Linkset with default values.
     * @return the new Linkset, or null if the asset type is unknown
     */
    public static IAbstractBase Create(ICS ics, String sAssetType) {
    	return Create(ics, sAssetType, null);
    }
    
    /**
     * Creates and initializes a Linkset for use.
     */
    public static IAbstractBase Create(ICS ics, String sAssetType, Long id) {
	    // An unknown type name makes the method return null instead of throwing.
	    AssetType at = LookupAssetType(ics, sAssetType);
    	if(at == null) {
    	    return null;
		}

        Linkset result = new Linkset(ics, at, id);

        // Category code a is the only default; all link columns start unset.
        result.Set("category", "a");
        return result;
    }    

    /**
     * Install called by the system; adds the linkset columns that are missing from
     * the schema and then installs the asset type.
     * 
     * @param ics
     * @param schema vector of column definitions
     * @param uploadDir
     * @param aclList
     * @param bTrack
     * @param sAssetType - String representing asset type to base result on
     * @return the status returned by Asset.Install
     * @see Asset#Install
     */
    public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sAssetType) {
        // A column is appended only when the schema lacks one of that name, so repeated installs
        // add no duplicates; the caller's vector is modified in place.
        for (int i=0; i < linksetDef.length;i++) {
        	 ColumnDefinition def = findDefinition(linksetDef[i].getName(), schema);
        	 if (def == null) {
        		 ColumnDefinition coldef = linksetDef[i].makeColDef(ics);
        		 schema.addElement(coldef);
        	 }
        }
        int status = Asset.Install(ics, schema, uploadDir, aclList, bTrack, sAssetType);
        return status;
    }

    /**
     * Call to load a Linkset from the Content Server datastore.
     * @param lObjectId Id of the asset to be loaded.
     * @param sAssetType Type of asset to be loaded.
     * @return IAbstractBase representing loaded asset
     */
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType) {
        // Supplies dependency type -1 and load option 2.
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(-1), 2);
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType) {
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, iDepType, 2);
    }	// Load

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType, int loadoption) {
    	
    	// A cache hit skips the read; only the caller's dependency is recorded, in the else
    	// branch.
    	IAsset result = getFromCache(ics, new AssetIdImpl( sAssetType, lObjectId), loadoption, iObjectVersion);
    	if (null == result) {		
     		// forceUseRealFileName is set only while the datastore read runs and is removed right
     		// after it.
     		if(isAssetCacheAvailable(ics, sAssetType)){
     			ics.SetVar("forceUseRealFileName", "true");
    		}
    		
        	AssetType at = LookupAssetType(ics, sAssetType);
        	if(at == null) {
        	    return null;
	 		}

    		result = new Linkset(ics, at);
    	    // Any nonzero Read status makes the method return null.
    	    if(result.Read(ics, lObjectId, iObjectVersion, bLock, iDepType.intValue(), loadoption) != 0) {
    	        result = null;
    	    } 
    	    else  {
    	    	// Cache handling after the read happens only when the loaded id equals the
    	    	// requested id; a mismatched record is still returned.
    	    	if(result.GetObjectId().equals(lObjectId)) {
        			int iDepTypeValue = (iDepType == null) ? -1 : iDepType.intValue();
        			handleCachePostRead(ics, result, loadoption, iObjectVersion, iDepTypeValue);
    	    	}
	        }
    	    // Removed whether the read succeeded or failed, so later work on this ics does not see
    	    // the flag.
    	    ics.RemoveVar("forceUseRealFileName");
    	} else {
    			int iDepTypeValue = (iDepType == null) ? -1 : iDepType.intValue();
    			// Records the dependency for a cached asset even though no read occurred; a null
    			// iDepType becomes -1.
    			result.trackCachedDependencies(ics, iDepTypeValue);
    	}

    	return result;    	
    }
    
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType) {
        // Supplies dependency type -1, load option 2 and no site.
        return Load(ics, sField, sValue, sAssetType, new Integer(-1), 2, null);
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site) {
        return Load(ics, sField, sValue, sAssetType, iDepType, 2,site);
    }	// Load

    /**
     * Bypasses the cache and reads from a where list of sField=sValue, plus site when given;
     * Load(ics, "name", "nav", type) passes name=nav to Read.
     */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, int loadoption, String site) {
    	AssetType at = LookupAssetType(ics, sAssetType);
    	if(at == null) {
    	    return null;
		}

    	Linkset result = new Linkset(ics, at);
    	FTValList list = new FTValList();
		list.setValString(sField, sValue);
        if( site != null){
             list.setValString("site", site);
        }
		// A nonzero Read status turns the result into null.
		if(result.Read(ics, list, iDepType.intValue(), loadoption) != 0) {
	        result = null;
	    }
	    return result;    	
    }	// Load
    
    /**
     * Builds the inspect field list for this asset type, adding the category
     * drop-down list.
     * @param ics 
     * @param sAssetType String containing name of type for use during initialization
     * @param subtype
     * @param fieldlist list to add the fields to; a new list is created if null
     * @param pubid 
     * @return the field list
     * @see Asset#Inspect
     */
    public static FTValList Inspect(ICS ics, String sAssetType, String subtype, FTValList fieldlist,  Long pubid) { 
    	// Create a list if one wasn't passed in
    	
    	FTValList fields = fieldlist;
    	// A caller-supplied list is filled in place and returned.
    	if (fields == null) fields = new FTValList();

    	// Add the Category dropdown
        String value = null;
        // A NoSuchFieldException while building the category entry is swallowed, and the column
        // inspection below still runs.
        try {
	    value = getUIForm(ics, sAssetType, CATEGORY, "Category");
	    value = value + "editable optional string enum[";
	    FTValList where = new FTValList();
	    where.setValString("assettype", sAssetType);
            // Categories are filtered by this asset type; a null result leaves the category entry
            // unset.
            IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);
		if( categoryCodes != null ) {
	        	// The first row is read before moving, then each moveToRow adds a comma-separated
	        	// pair; rows (c1, First) and (c2, Second) yield enum["c1"="First","c2"="Second"].
	        	value = value + "\"" + categoryCodes.getValue("category") + "\"";
	        	value = value + "=\"" + categoryCodes.getValue("description") + "\"";
				while( categoryCodes.moveToRow(1, 0) == true ) {
		        	value = value + ",\"" + categoryCodes.getValue("category") + "\"";
		        	value = value + "=\"" + categoryCodes.getValue("description") + "\"";
		        } 
				value = value + "] ";
        
        		fields.setValString(CATEGORY, value);

            		// Don't forget to deregister the list
			ics.RegisterList(categoryCodes.getName(), null);
            	}
        } catch( NoSuchFieldException ex ) { } 

	// inspectFields adds entries for every linksetDef column, including all twenty link fields,
	// and Asset.Inspect then applies the base inspection.
	Asset.inspectFields(ics,sAssetType,linksetDef,fields);
	Asset.Inspect(ics, sAssetType, subtype, fields, pubid);
        
    	// Return the final fields list
    	return( fields );
    }

	/**
	  * Creates the AssetTypeDescriptor for this Asset Type 
	  * @param ics ICS object
	  * @param typeName
	  * @return AssetTypeDescriptor
	  */
	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) {
		// The base Asset descriptor is returned unchanged.
		return Asset.createAssetTypeDescriptor(ics, typeName);
	}
	
	/**
	 * Gets the attribute definitions inherited from com.zalralix.xcelerate.asset.BulkAsset.
	 * Also adds the attributes for the columns defined in this asset type 
	 * @param ics
	 * @return the merged attribute definitions
	 */
    @Override
    public List<AttributeDef> getAttributeDefs(ICS ics) {
        // Starts empty, so a NoSuchFieldException from the category lookup is logged and produces
        // an empty list.
        List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
        try {
			List<AttributeDef> parentAttributeList = super.getAttributeDefs(ics);
			List<AttributeDef> assetColDefattributeList = assetColToAttributeDef(linksetDef);
			List<AttributeDef> attributeListToBeAdded = new ArrayList<AttributeDef>();
			// Category is the only enum attribute here; the link columns keep the plain
			// definitions converted from linksetDef.
			attributeListToBeAdded.add(_getCategory(ics));
			List<AttributeDef> mergeattributeList = Asset.mergeAttributeList(assetColDefattributeList, attributeListToBeAdded);
			// The merged list is cloned before it joins the parent definitions.
			attributeList = Asset.mergeAttributeList(parentAttributeList, cloneAttributeDefList(mergeattributeList));
		} catch (NoSuchFieldException ex) {
			getLog().error("Unexpected failure reading attribute definitions ", ex);
		}

		return attributeList;
	}
	
	/**
	 * Creates the AttributeDef class for the Category attribute
	 * @param ics
	 * @return the category attribute definition
	 * @throws NoSuchFieldException
	 */
	@SuppressWarnings("unchecked")
	private AttributeDef _getCategory(ICS ics) throws NoSuchFieldException{
        // Takes the type name from this instance's own type record, so it needs no assetType
        // parameter.
        String assetType = getAssetType(ics).Get("assettype");
		FTValList where = new FTValList();
		where.setValString("assettype", assetType);
        IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);
        Map<String, String> categoryenumValues = new HashMap<String, String>();
        
        if( null != categoryCodes ) {
        	if(categoryCodes.hasData() == true) {
		        String category;
		        String disp;
		        // Reads numRows rows, advancing after each read; a duplicate code keeps its last
		        // description.
		        for (int x = 0; x < categoryCodes.numRows(); x++) {
		            category = categoryCodes.getValue("category");
		            disp = categoryCodes.getValue("description");
					categoryenumValues.put(category, disp);
					categoryCodes.moveToRow(1, 0);
		        }
        	}
        }
        
        if(categoryCodes != null) {
			// The list name is deregistered only after its rows are copied into the map.
			ics.RegisterList(categoryCodes.getName(), null);
		}
        
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, categoryenumValues);
        String displayName = Asset.getUIName(ics,assetType,"category", "Category");
        // A string metadata attribute with the last constructor flag false; an empty map gives it
        // no enum choices.
        AttributeDef attdef = new AttributeDefImpl("category", displayName, AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        AttributeDefProperties categoryProperties = new AttributeDefProperties();
        categoryProperties.setEnumData(enumData);
        attdef.setProperties(categoryProperties);
        return attdef;	
	}
}
