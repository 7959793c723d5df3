/*
 * Defines the link asset type: a generic bulk asset plus four extra columns for category,
 * keywords, link text and href. Static entry points create, install, load and inspect assets of
 * this type. Install adds the link columns to the schema and then hands off to the base installer.
 * Load tries the asset cache first and reads from storage only on a miss. Inspect and
 * getAttributeDefs both build the category choices from the Category catalog rows for this asset
 * type, so category codes come from data rather than from code.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Link extends BulkAsset {

	private static final long serialVersionUID = -582620661063523387L;

	/**
	 * Column names shared by linkDef, the defaults set in Create, and the category lookups in
	 * Inspect and _getCategory.
	 */
	private static final String CATEGORY = "category";

	private static final String KEYWORD = "keyword";

	private static final String LINKTEXT = "linktext";

	private static final String HREF = "href";

	/**
	 * Extra columns for this type, used by Install, Inspect and getAttributeDefs; each entry's
	 * name must match one of the constants above, because Install matches schema entries by name.
	 */
	private static final AssetColDef [] linkDef =
	{
		new AssetColDef(CATEGORY,12,4,false,false,"Category"),
		new AssetColDef(KEYWORD,12,128,false,false,"Keywords"),
		new AssetColDef(LINKTEXT,12,128,false,false,"Link Text"),
		new AssetColDef(HREF,12,255,false,false,"Href")
	};

	protected Link(ICS ics,AssetType type)
	{
		this(ics,type,null);
	}

	protected Link(ICS ics,AssetType type,Long id)
	{
		super(ics,type,id);
	}

	public static IAbstractBase Create(ICS ics,String sAssetType)
	{
		return(Create(ics,sAssetType,null));
	}

	public static IAbstractBase Create(ICS ics,String sAssetType,Long id)
	{
		AssetType at = LookupAssetType(ics,sAssetType);
		if (at == null)
			return(null);

		Link result = new Link(ics,at,id);
		result.Set(CATEGORY,"g");
		result.Set(HREF,"http://");
		return(result);
	}

	/**
	 * A column is added only if no schema entry with that name exists yet, so a caller-supplied
	 * definition for, say, href is kept as it is. The value returned is the base installer's
	 * status.
	 */
	public static int Install(ICS ics,Vector schema,String uploadDir,String aclList,boolean bTrack,String sAssetType)
	{
		// Add column definitions for this asset type

		for (int i=0;i<linkDef.length;i++)
		{
			ColumnDefinition defined = findDefinition(linkDef[i].getName(),schema);
			if (defined == null)
			{
				ColumnDefinition coldef = linkDef[i].makeColDef(ics);
				schema.addElement(coldef);
			}
		}

		// Call base class installer

		int status = Asset.Install(ics,schema,uploadDir,aclList,bTrack,sAssetType);

		return(status);
	}

	public static IAbstractBase Load(ICS ics,Long lObjectId,Integer iObjectVersion,boolean bLock,String sAssetType)
	{
		return Load(ics,lObjectId,iObjectVersion,bLock,sAssetType,new Integer(-1),2);
	}

	public static IAbstractBase Load(ICS ics,Long lObjectId,Integer iObjectVersion,boolean bLock,String sAssetType,Integer iDepType)
	{
		return Load(ics,lObjectId,iObjectVersion,bLock,sAssetType,iDepType,2);
	}

	/**
	 * On a cache hit, the cached asset only records its dependency for this request. On a miss, a
	 * fresh Link is read, and a nonzero Read status becomes a null result.
	 */
	public static IAbstractBase Load(ICS ics,Long lObjectId,Integer iObjectVersion,boolean bLock,String sAssetType,Integer iDepType,int loadoption)
	{
		IAsset result = getFromCache(ics,new AssetIdImpl(sAssetType,lObjectId), loadoption, iObjectVersion);
		
		if (null == result)
		{
			if (isAssetCacheAvailable(ics,sAssetType))
			 {
				 // The flag set here is removed again after the read, whether or not the read
				 // succeeded.
				 ics.SetVar("forceUseRealFileName", "true");
			 }
			AssetType at = LookupAssetType(ics,sAssetType);
			if (at == null)
				return(null);
	
			result = new Link(ics,at);
			if (result.Read(ics,lObjectId,iObjectVersion,bLock,iDepType == null ? -1 : iDepType.intValue(),loadoption) != 0)
			{
				result = null;
			}
			else if(result.GetObjectId().equals(lObjectId)){
				int depType = iDepType == null ? -1 : iDepType.intValue();
				handleCachePostRead(ics, result, loadoption, iObjectVersion, depType);
			}
			ics.RemoveVar("forceUseRealFileName");
		}else {
			int depType = iDepType == null ? -1 : iDepType.intValue();
			result.trackCachedDependencies(ics, depType);
		}
		return(result);
	}

	public static IAbstractBase Load(ICS ics,String sField,String sValue,String sAssetType)
	{
		return Load(ics,sField,sValue,sAssetType,new Integer(-1),null);
	}

	public static IAbstractBase Load(ICS ics,String sField,String sValue,String sAssetType,Integer iDepType,String site)
	{
		return Load(ics,sField,sValue,sAssetType,iDepType,2,site);
	}
	
	/**
	 * Finds an asset by a single field value. The site criterion is added only when a site name is
	 * passed, so a null site searches across all sites.
	 */
	public static IAbstractBase Load(ICS ics,String sField,String sValue,String sAssetType,Integer iDepType,int loadoption,String site)
	{
		AssetType at = LookupAssetType(ics,sAssetType);
		if (at == null)
			return(null);

		Link result = new Link(ics,at);
		FTValList list = new FTValList();
		list.setValString(sField,sValue);

		if(site != null){
			
			// search the asset by site as well, only when
			// a site name has been passed
			
			list.setValString("site",site);
		}

		if (result.Read(ics,list,iDepType.intValue(),loadoption) != 0)
		{
			result = null;
		}
		return(result);
	}

	/**
	 * Builds the category field's UI spec as an enum of code/description pairs taken from the
	 * catalog, then adds the generic link and asset fields.
	 */
	public static FTValList Inspect(ICS ics,String sAssetType,String subtype,FTValList fieldlist,Long pubid)
	{
		FTValList fields = fieldlist;
		if (fields == null)
			fields = new FTValList();

		String value;

		try
		{
			value = getUIForm(ics,sAssetType,CATEGORY,"Category");
			// Example: catalog rows (a, Alpha) and (b, Beta) append enum["a"="Alpha","b"="Beta"]
			// after the getUIForm prefix.
			value += "editable optional string enum[";

			FTValList where = new FTValList();
			where.setValString("assettype",sAssetType);

			IList categoryCodes = ContentCatalog.Lookup(ics,"Category",where,null);
			// If the lookup returns null, the partly built string is discarded and no category
			// entry is stored.
			if (categoryCodes != null)
			{
				value += ("\"" + categoryCodes.getValue("category") + "\"");
				value += ("=\"" + categoryCodes.getValue("description") + "\"");
				
				// The first row is read above; each further row is appended for as long as
				// moveToRow reports another row.
				while(categoryCodes.moveToRow(1,0))
				{
					value += ("," + "\"" + categoryCodes.getValue("category") + "\"");
					value += ("=\"" + categoryCodes.getValue("description") + "\"");
				}

				value += "] ";
				fields.setValString(CATEGORY,value);

				ics.RegisterList(categoryCodes.getName(),null);
			}
		}
		catch (NoSuchFieldException e)
		{
			// No category codes to deal with. Proceed anyway.
		}

		Asset.inspectFields(ics,sAssetType,linkDef,fields);
		Asset.Inspect(ics,sAssetType,subtype,fields,pubid);

		return(fields);
	}

	/**
	 * Merges the link columns with the catalog-driven category definition, then merges a cloned
	 * copy of that list into the parent's definitions. If a field read fails, the error is logged
	 * and an empty list is returned, not the parent's list.
	 */
	@Override
	public List<AttributeDef> getAttributeDefs(ICS ics) {
		 
		List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
		  
		  try {
			  List<AttributeDef> parentAttributeList =super.getAttributeDefs(ics);
			  List<AttributeDef> assetColDefattributeList = assetColToAttributeDef(linkDef);
			  
			  List<AttributeDef> attributeListToBeAdded = new ArrayList<AttributeDef>();
			  attributeListToBeAdded.add(_getCategory(ics));
			  
			  List<AttributeDef> mergeattributeList = Asset.mergeAttributeList(assetColDefattributeList, attributeListToBeAdded);
			
			  attributeList = Asset.mergeAttributeList(parentAttributeList,cloneAttributeDefList(mergeattributeList));
			  
		  }
		  catch (NoSuchFieldException ex) {
		     getLog().error("Unexpected failure reading attribute definitions ",ex); 
		  }

		  return attributeList;
	}
	
	/**
	 * Builds a string attribute marked as metadata, whose enum maps each category code to its
	 * description. An empty catalog gives an empty enum map, and a repeated code keeps the
	 * description from the last row read.
	 */
	private AttributeDef _getCategory(ICS ics) throws NoSuchFieldException{
		
		
			String assetType = getAssetType(ics).Get("assettype");
		
			FTValList where = new FTValList();
			where.setValString("assettype",assetType);			
			
			IList categoryCodes = ContentCatalog.Lookup(ics,"Category",where,null);
			Map<String,String> categoryenumValues = new HashMap<String,String>();
			
			if ((null!=categoryCodes) && categoryCodes.hasData()) {
				int x=0;

				// Visits exactly numRows rows, moving forward once after each row is read.
				while (x<categoryCodes.numRows()) {
					String category = categoryCodes.getValue("category");
					String disp = categoryCodes.getValue("description");
					categoryenumValues.put(category,disp);


					x++;
					categoryCodes.moveToRow(1,0);
				}

			}
			
			if (categoryCodes != null)
				ics.RegisterList(categoryCodes.getName(),null);

			AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, categoryenumValues);
			String displayName = Asset.getUIName(ics, assetType, CATEGORY, "Category");
			AttributeDef attdef = new AttributeDefImpl(CATEGORY,displayName, AttributeTypeEnum.STRING, false);
			attdef.setIsMetadataAttribute(true);
			final AttributeDefProperties categoryProperties = new AttributeDefProperties();
			categoryProperties.setEnumData(enumData);
			attdef.setProperties(categoryProperties);
			
			
		return attdef;
	}
	
	
	/**
	 * Every link asset type is reported as a core type; the type name argument is not consulted.
	 */
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics,
            String sAssetType) {
		AssetTypeProperties props = new AssetTypeProperties();
        props.setIsCoreAssetType(true);
        return props;
 	}

	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics,
			String typeName) {
		return Asset.createAssetTypeDescriptor(ics, typeName);
	}
}
