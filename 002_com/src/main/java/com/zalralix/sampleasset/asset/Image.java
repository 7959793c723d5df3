/*
 * Defines an image asset type on top of BulkAsset, with the imageDef column table driving schema
 * installation, the inspect form and the attribute definitions alike. Create builds an image
 * preset with default category, source, align and URL values. Install appends any imageDef columns
 * the schema lacks and then delegates to Asset.Install. The Load overloads either fetch by id,
 * trying the asset cache before the datastore, or read by a single field/value pair with an
 * optional site. Inspect and getAttributeDefs both offer category, source and align as enumerated
 * choices: the first as enum strings in the form field list, the second as AttributeDef enum data.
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
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The image asset has an artist and picture.
 */
public class Image extends BulkAsset {
	private static final long serialVersionUID = -3232670833835309143L;
	
    // Named fields to access the data in the record.

    private static final String SOURCE = "source";
    private static final String SHOOTDATE = "shootdate";
    private static final String CATEGORY = "category";
    private static final String KEYWORD = "keyword";
    private static final String ALIGN = "align";
    private static final String THUMBNAILURL = "thumbnailurl";
    private static final String PICTUREURL = "pictureurl";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String ALTTEXT = "alttext";
    private static final String ARTIST = "artist";
    
    // Extra image metadata to track
	private static final AssetColDef imageDef[] = {
        new AssetColDef("category", 12, 4, false, false, "Category"),
        new AssetColDef("keyword", 12, 128, false, false, "Keywords"),
        new AssetColDef("source", 12, 24, false, false, "Source"),
        new AssetColDef("shootdate", 91, -1, false, false, "Shoot Date"),
        new AssetColDef("align", 12, 8, false, false, "Align"),
        new AssetColDef("thumbnailurl", 12, 255, false, false, "Thumbnail url"),
        new AssetColDef("pictureurl", 12, 255, false, false, "Picture url"),
        new AssetColDef("width", 4, -1, false, false, "Width"),
        new AssetColDef("height", 4, -1, false, false, "Height"),
        new AssetColDef("alttext", 12, 255, false, false, "Alt Text"),
        new AssetColDef("artist", 12, 64, false, false, "Artist")
    };

	/**
     * Constructor used when a new blank record is created.
     */
    protected Image(ICS ics, AssetType type) { 
    	// Delegates with a null id, so blank records and loaded records share one construction
    	// path through BulkAsset; both constructors are protected, so callers obtain instances
    	// through Create or Load.
    	this(ics, type, null); 
    }
    
    /**
     * Constructor used when a database record is loaded.
     */
    protected Image(ICS ics, AssetType type, Long Id){
        super(ics, type, Id);
    }

    /**
     * Creates a new image with default values.
     */
    public static IAbstractBase Create(ICS ics, String sAssetType) {
        // Passes a null id, so the result carries the same defaults as the three-argument Create.
        return Create(ics, sAssetType, null);
    }
    
    /**
     * Creates and initializes an image for use.
     * @return the new image, or null if the asset type is unknown
     */
    public static IAbstractBase Create(ICS ics, String sAssetType, Long id) {
    	// An unknown type name yields no AssetType, and the method returns null instead of
    	// throwing, so callers must check the result.
    	AssetType at = LookupAssetType(ics, sAssetType);
        if(at == null) {
            return null;
        }

        Image result = new Image(ics, at, id);

        // Every new image gets these defaults: category code p, the source read from the
        // xcelerate.Image.source property, RIGHT alignment (one of the three align choices offered
        // in Inspect and _getAlign), and a bare scheme prefix as the starting value of both URL
        // fields.
        result.Set("category", "p");
        result.Set("source",XcelProperties.getProperty(ics, "xcelerate.Image.source"));
        result.Set("align", "RIGHT");
        result.Set("thumbnailurl", "http://");
        result.Set("pictureurl", "http://");
        return result;
    }    

    /**
     * Install called by the system; adds the image columns that are missing from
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
        // A column is appended only when findDefinition finds no column of that name in the
        // schema, so caller-supplied definitions are kept and a schema that already holds every
        // imageDef column gains nothing; the caller's vector is modified in place.
        for (int i=0; i < imageDef.length;i++) {
        	 ColumnDefinition def = findDefinition(imageDef[i].getName(), schema);
        	 if (def == null) {
        		 ColumnDefinition coldef = imageDef[i].makeColDef(ics);
        		 schema.addElement(coldef);
        	 }
        }
        // Asset.Install receives the extended schema, and its status is returned unchanged.
        int status = Asset.Install(ics, schema, uploadDir, aclList, bTrack, sAssetType);
        return status;
    }

    /**
     * Call to load an image from the Content Server datastore.
     * @param lObjectId Id of the asset to be loaded.
     * @param sAssetType Type of asset to be loaded.
     * @return IAbstractBase representing loaded asset
     */
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType) {
        // Supplies dependency type -1 and load option 2, the same defaults the field-based Load
        // overloads use.
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(-1), 2);
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType) {
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, iDepType, 2);
    }	// Load

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType, int loadoption) {
    	
    	// A cache hit skips the datastore read entirely; only the caller's dependency is recorded,
    	// in the else branch below.
    	IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId), loadoption, iObjectVersion);
    	if (null == result) {		
     		// When the asset cache is available for this type, forceUseRealFileName is set for the
     		// duration of the read and removed after it, whether or not the read succeeded.
     		if(isAssetCacheAvailable(ics, sAssetType)){
     			ics.SetVar("forceUseRealFileName", "true");
    		}		
    		
        	AssetType at = LookupAssetType(ics, sAssetType);
        	if(at == null) {
        	    return null;
	 		}

    		result = new Image(ics, at);
    	    // Any nonzero status from Read counts as failure and makes the method return null.
    	    if(result.Read(ics, lObjectId, iObjectVersion, bLock, iDepType.intValue(), loadoption) != 0) {
    	        result = null;
    	    } 
    	    else  {
    	    	// Post-read cache handling runs only when the loaded record's id equals the
    	    	// requested id; a record read back under a different id is still returned but is
    	    	// not passed to handleCachePostRead.
    	    	if(result.GetObjectId().equals(lObjectId)) {
    			// A null iDepType maps to -1, the same value the shorter overloads pass.
    			int iDepTypeValue = (iDepType == null) ? -1 : iDepType.intValue();
    			handleCachePostRead(ics, result, loadoption, iObjectVersion, iDepTypeValue);
    	    	}
	        }
    	    // Removed on both the success and the failure path, so later work on this ics does not
    	    // see the flag.
    	    ics.RemoveVar("forceUseRealFileName");
    	} else {
    			int iDepTypeValue = (iDepType == null) ? -1 : iDepType.intValue();
    			// A cached asset still records the caller's dependency type, so the dependency is
    			// tracked even though no read took place.
    			result.trackCachedDependencies(ics, iDepTypeValue);
    	}
    	return result;    	
    }
    
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType) {
        // Supplies dependency type -1, load option 2 and no site.
        return Load(ics, sField, sValue, sAssetType, new Integer(-1), 2, null);
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site) {
        return Load(ics, sField, sValue, sAssetType, iDepType, 2, site);
    }	// Load

    /**
     * This path never consults the cache. It reads straight from a where list holding
     * sField=sValue, plus site when one is given; for example Load(ics, "name", "logo", type)
     * builds the list name=logo and passes it to Read.
     */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, int loadoption, String site) {
    	AssetType at = LookupAssetType(ics, sAssetType);
    	if(at == null) {
    	    return null;
		}

    	Image result = new Image(ics, at);
		FTValList list = new FTValList();
	
	    list.setValString(sField, sValue);
            // The site entry is added only for a non-null site, as a second criterion alongside
            // the field match.
            if( site != null){
                 list.setValString("site", site);
            }
	    // A nonzero Read status turns the result into null, as in the id-based Load.
	    if(result.Read(ics, list, iDepType.intValue(), loadoption) != 0) {
	        result = null;
	    }
	    return result;    	
    }	// Load
    
    /**
     * Builds the inspect field list for this asset type, adding the category,
     * source and align drop-down lists.
     * @param ics 
     * @param sAssetType String containing name of type for use during initialization
     * @param subtype
     * @param fieldlist list to add the fields to; a new list is created if null
     * @param pubid 
     * @return the field list
     */
    public static FTValList Inspect(ICS ics, String sAssetType, String subtype, FTValList fieldlist,  Long pubid) { 

	// When the caller passes a list, entries are added to that same object and it is the one
	// returned.
	FTValList fields = fieldlist;
    	if (fields == null) fields = new FTValList();

    	// Add the Category drop-down list
    	//
        String value = null;
        // All three drop-downs share one try block: a NoSuchFieldException stops the remaining
        // drop-downs silently, but inspectFields and Asset.Inspect below still run.
        try {
	    // Each value is the getUIForm prefix followed by an enum specification; for two catalog
	    // rows (c1, First) and (c2, Second) the category value ends in
	    // enum["c1"="First","c2"="Second"] followed by a space.
	    value = getUIForm(ics, sAssetType, CATEGORY, "Category");
	    value = value + "editable optional string enum[";
	    FTValList where = new FTValList();
	    where.setValString("assettype", sAssetType);
            // Categories are filtered by asset type, whereas sources are looked up with an empty
            // where list.
            IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);
		// When the lookup returns null, no category entry is set, so whatever the caller's list
		// held under that key stays.
		if( categoryCodes != null ) {
	        	// The first row is read before any moveToRow call, so the list must start on its
	        	// first row; each loop step advances one row and prefixes its pair with a comma.
	        	value = value + "\"" + categoryCodes.getValue("category") + "\"";
	        	value = value + "=\"" + categoryCodes.getValue("description") + "\"";
				while( categoryCodes.moveToRow(1, 0) == true ) {
		        	value = value + ",\"" + categoryCodes.getValue("category") + "\"";
		        	value = value + "=\"" + categoryCodes.getValue("description") + "\"";
	            }   
				value = value + "] ";

        		fields.setValString(CATEGORY, value);
	    
            		// Remember we need to deregister the list
            		ics.RegisterList(categoryCodes.getName(), null);
            	}

	    // Add the Source drop-down list
	    value = getUIForm(ics, sAssetType, SOURCE, "Source");
	    value = value + "editable optional string enum[";
        // Looked up with no conditions, so every catalog source is offered whatever the asset
        // type.
        IList sources = ContentCatalog.Lookup(ics, "Source", new FTValList(), null);
		if( sources != null ) {
	        	value = value + "\"" + sources.getValue("source") + "\"";
	        	value = value + "=\"" + sources.getValue("description") + "\"";
				while( sources.moveToRow(1, 0) == true ) {
		        	value = value + ",\"" + sources.getValue("source") + "\"";
		        	value = value + "=\"" + sources.getValue("description") + "\"";
				}	// while
				value = value + "] ";

        		fields.setValString(SOURCE, value);

            		// Don't forget to deregister the list
            		ics.RegisterList(sources.getName(), null);
            	}

	    // Add the Align drop-down list
	    value = getUIForm(ics, sAssetType, ALIGN, "Align");
	    // Align has a fixed set of choices, matching the map built in _getAlign and including the
	    // RIGHT default set by Create.
	    value = value + "editable optional string enum[\"RIGHT\"=\"Right\",\"CENTER\"=\"Center\",\"LEFT\"=\"Left\"] ";

            fields.setValString(ALIGN, value);
        } catch( NoSuchFieldException ex ) { }        

	// inspectFields adds entries for the imageDef columns to the same list, and Asset.Inspect then
	// applies the base inspection to it before it is returned.
	Asset.inspectFields(ics,sAssetType,imageDef,fields);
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
		// No image-specific descriptor exists; the base Asset descriptor for the type name is
		// returned.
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
        // Starts empty, so a NoSuchFieldException from the category or source lookup is logged and
        // produces an empty list, not even the parent definitions.
        List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
        try {
			List<AttributeDef> parentAttributeList = super.getAttributeDefs(ics);
			// The imageDef columns become attribute definitions first; the category, align and
			// source enum definitions are merged into them before the result joins the parent
			// list.
			List<AttributeDef> assetColDefattributeList = assetColToAttributeDef(imageDef);

			String assetType = getAssetType(ics).Get("assettype");
			List<AttributeDef> attributeListToBeAdded = new ArrayList<AttributeDef>();
			attributeListToBeAdded.add(_getCategory(ics, assetType));
			attributeListToBeAdded.add(_getAlign(ics, assetType));
			attributeListToBeAdded.add(_getSource(ics, assetType));

			List<AttributeDef> mergeattributeList = Asset.mergeAttributeList(assetColDefattributeList, attributeListToBeAdded);

			// The merged list passes through cloneAttributeDefList before it is combined with the
			// parent definitions.
			attributeList = Asset.mergeAttributeList(parentAttributeList, cloneAttributeDefList(mergeattributeList));
		} catch (NoSuchFieldException ex) {
			getLog().error("Unexpected failure reading attribute definitions ", ex);
		}

		return attributeList;
	}
	
	/**
	 * Creates the AttributeDef class for the Category attribute
	 * @param ics
	 * @param assetType
	 * @return the category attribute definition
	 * @throws NoSuchFieldException
	 */
	@SuppressWarnings("unchecked")
	private AttributeDef _getCategory(ICS ics, String assetType) throws NoSuchFieldException{
		// Builds a code-to-description map from this asset type's catalog rows; a null or empty
		// lookup leaves the map empty, so the attribute ends up with no enum values rather than
		// throwing.
		FTValList where = new FTValList();
		where.setValString("assettype", assetType);
        IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);
        Map<String, String> categoryenumValues = new HashMap<String, String>();
        
        if( null != categoryCodes ) {
        	if(categoryCodes.hasData() == true) {
		        String category;
		        String disp;
		        // Reads numRows rows, calling moveToRow after each read so the next pass sees the
		        // next row; a duplicate code keeps the last description, because HashMap.put
		        // overwrites.
		        for (int x = 0; x < categoryCodes.numRows(); x++) {
		            category = categoryCodes.getValue("category");
		            disp = categoryCodes.getValue("description");
					categoryenumValues.put(category, disp);
					categoryCodes.moveToRow(1, 0);
		        }
        	}
        }
        
        if(categoryCodes != null) {
			// Registering null under the list's name is done after the rows are copied, as Inspect
			// does after its loops.
			ics.RegisterList(categoryCodes.getName(), null);
		}
        
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, categoryenumValues);
        String displayName = Asset.getUIName(ics,assetType,"category", "Category");
        // Category is a string metadata attribute whose last constructor flag is false, whereas
        // align passes true.
        AttributeDef attdef = new AttributeDefImpl("category", displayName, AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        AttributeDefProperties categoryProperties = new AttributeDefProperties();
        categoryProperties.setEnumData(enumData);
        attdef.setProperties(categoryProperties);
        return attdef;	
	}
	
	/**
	 * Creates the AttributeDef class for the Source attribute
	 * @param ics
	 * @param assetType
	 * @return the source attribute definition
	 * @throws NoSuchFieldException
	 */
	@SuppressWarnings("unchecked")
	private AttributeDef _getSource(ICS ics, String assetType) throws NoSuchFieldException {
	    // Source rows are not filtered by type; assetType is used only to look up the display
	    // name.
	    IList sources = ContentCatalog.Lookup(ics, "Source", new FTValList(), null);
	    Map<String, String> sourceenumValues = new HashMap<String, String>();
	    
	    if( null != sources ) {
	    	if(sources.hasData() == true) {
		        String source;
		        String disp;
		        // Same row walk as _getCategory: read, store, then advance, numRows times.
		        for (int x = 0; x < sources.numRows(); x++) {
		            source = sources.getValue("source");
		            disp = sources.getValue("description");
		            sourceenumValues.put(source, disp);
		            sources.moveToRow(1, 0);
		        }
	    	}
	    }
	    
	    if(sources != null) {
			// Deregistered only after the map is filled, in the same way as the category list.
			ics.RegisterList(sources.getName(), null);
		}
	    
	    AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, sourceenumValues);
	    String displayName = Asset.getUIName(ics,assetType,"source", "Source");
	    AttributeDef attdef = new AttributeDefImpl("source", displayName, AttributeTypeEnum.STRING, false);
	    attdef.setIsMetadataAttribute(true);
	    AttributeDefProperties sourceProperties = new AttributeDefProperties();
	    sourceProperties.setEnumData(enumData);
	    attdef.setProperties(sourceProperties);
	    return attdef;	
	}
	
	/**
	 * Creates the AttributeDef class for the Align attribute
	 * @param ics
	 * @param assetType
	 * @return the align attribute definition
	 */
	@SuppressWarnings("unchecked")
	private AttributeDef _getAlign(ICS ics, String assetType) {
	    // The three align choices are fixed here rather than read from a catalog, so no lookup and
	    // no NoSuchFieldException are involved.
	    String displayName = Asset.getUIName(ics,assetType,"align", "Align");
	    Map<String, String> alignenumValues = new HashMap<String, String>();
	    alignenumValues.put("RIGHT", "Right");
	    alignenumValues.put("CENTER", "Center");
	    alignenumValues.put("LEFT", "Left");

	    AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, alignenumValues);
	    AttributeDefProperties alignProperties = new AttributeDefProperties();
	    alignProperties.setEnumData(enumData);
	    // The only attribute of the three built with the last flag set to true.
	    AttributeDef attdef = new AttributeDefImpl("align", displayName, AttributeTypeEnum.STRING, true);
	    attdef.setIsMetadataAttribute(true);
	    attdef.setProperties(alignProperties);
	    return attdef;
	}
}
