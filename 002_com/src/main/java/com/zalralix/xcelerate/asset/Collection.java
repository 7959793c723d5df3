/*
 * Defines an asset type whose content is a ranked list of member assets of one subtype, held in
 * the unnamed association "-", plus category and keyword columns. Static factory methods resolve
 * the asset type name with LookupAssetType and build an instance; the Load variants then fill it
 * through Read and return null when the type is unknown or the read fails. Inspect and
 * getAttributeDefs describe the editable fields in two forms, a UI descriptor string and
 * AttributeDef objects. Both read the Category table for the asset type and the candidate member
 * types from getLegalSubtypes.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.def.DependencyTypeEnum;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.site.Publication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Collection extends BulkAsset
{
	private static final long serialVersionUID = -9213771013927718964L;
	

	private static final String CATEGORY = "category";
	private static final String KEYWORD = "keyword";
	/**
	 * Extra columns beyond the base asset schema, named category and keyword, with display labels
	 * Category and Keywords; Install adds them to the table schema, and Inspect and
	 * getAttributeDefs describe them.
	 */
	private static final AssetColDef[] collectionDef = { 
		new AssetColDef(Collection.CATEGORY, 12, 4, false, false, "Category" ), 
		new AssetColDef(Collection.KEYWORD, 12, 128, false, false, "Keywords" ), };

	protected Collection(ICS ics, AssetType type)
	{
		this(ics, type, null);
	}

	protected Collection(ICS ics, AssetType type, Long assetid)
	{
		super(ics, type, assetid);
	}

	public static IAbstractBase Create(ICS ics, String sAssetType)
	{
		return Collection.Create(ics, sAssetType, null);
	}

	/**
	 * Returns null rather than throwing when the asset type name does not resolve; no database
	 * read happens here, unlike Load.
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType, Long assetId)
	{
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;

		Collection result = new Collection(ics, at, assetId);

		return result;
	}

	/**
	 * Mutates the caller's schema vector: each collectionDef column is appended only when
	 * findDefinition finds no column of that name. A schema that already declares category keeps
	 * its own definition, and no duplicates arise. The generic Asset.Install then creates the
	 * type, and its status is passed back unchanged.
	 */
	public static int Install(ICS ics, Vector schema, String uploadDir,
			String aclList, boolean bTrack, String sAssetType)
	{
		for (int i = 0; i < collectionDef.length; i++)
		{
			ColumnDefinition defined = findDefinition(
					collectionDef[i].getName(), schema);
			if (defined == null)
			{
				ColumnDefinition coldef = collectionDef[i].makeColDef(ics);
				schema.addElement(coldef);
			}
		}
		int status = Asset.Install(ics, schema, uploadDir, aclList, bTrack,
				sAssetType);
		return status;
	}

	public static IAbstractBase Load(ICS ics, Long lObjectId,
			Integer iObjectVersion, boolean bLock, String sAssetType)
	{
		return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType,
				new Integer(-1), 2);
	}

	public static IAbstractBase Load(ICS ics, Long lObjectId,
			Integer iObjectVersion, boolean bLock, String sAssetType,
			Integer iDepType)
	{
		return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType,
				iDepType, 2);
	}

	/**
	 * Tries the asset cache first. On a miss it reads from the database, and a non-zero Read
	 * status yields null. On a hit the cached asset still records its dependencies for the current
	 * request with the given dependency type.
	 */
	public static IAbstractBase Load(ICS ics, Long lObjectId,
			Integer iObjectVersion, boolean bLock, String sAssetType,
			Integer iDepType, int loadoption)
	{
		IAsset result = null;
	
		result = getFromCache(ics, new AssetIdImpl(
				sAssetType, lObjectId), loadoption, iObjectVersion);

		if (null == result)
		{
			if (isAssetCacheAvailable(ics, sAssetType))
			{
				// The forceUseRealFileName variable is set for the read below and removed again
				// after it.
				ics.SetVar("forceUseRealFileName", "true");
			}
			AssetType at = LookupAssetType(ics, sAssetType);
			if (at == null)
				return null;

			result = new Collection(ics, at);
			if (result.Read(ics, lObjectId, iObjectVersion, bLock,
					iDepType.intValue(), loadoption) != 0)
			{
				result = null;
			} else
			{
				// Caching through handleCachePostRead only happens when the row read back carries
				// the requested id.
				if (result.GetObjectId().equals(lObjectId))
				{
					int depType =
						(iDepType == null) ? -1 : iDepType.intValue();
					handleCachePostRead(ics, result, loadoption, iObjectVersion,
							depType);
				}
			}
			ics.RemoveVar("forceUseRealFileName");
		}
		else
		{

			int depType = (iDepType == null) ? -1 : iDepType.intValue();
			result.trackCachedDependencies(ics,depType);

		}
		
		return result;
	}

	public static IAbstractBase Load(ICS ics, String sField, String sValue,
			String sAssetType)
	{
		return Load(ics, sField, sValue, sAssetType, new Integer(-1),
				2, null);
	}

	public static IAbstractBase Load(ICS ics, String sField, String sValue,
			String sAssetType, Integer iDepType, String site)
	{
		return Load(ics, sField, sValue, sAssetType, iDepType, 2,
				site);
	}

	/**
	 * Looks up one asset by an arbitrary column value: the where list holds sField=sValue and,
	 * when site is given, a site constraint as well. Unlike the id-based Load, it never consults
	 * the asset cache.
	 */
	public static IAbstractBase Load(ICS ics, String sField, String sValue,
			String sAssetType, Integer iDepType, int loadoption, String site)
	{
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;

		Collection result = new Collection(ics, at);
		FTValList list = new FTValList();
		list.setValString(sField, sValue);

		if (site != null)
		{
			list.setValString("site", site);
		}

		if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0)
		{
			result = null;
		}

		return result;
	}

	/**
	 * The subtype field names the asset type allowed as members; LegalChildTypes and
	 * CopyFixAssetData read the same field.
	 */
	@Override
	public String getSubtype(ICS ics)
	{
		return Get("subtype");
	}

	// Returns the asset subtypes that can be in the Member association
	public static IList getLegalSubtypes(ICS ics, String sAssetType, Long pubid)
	{
		StringBuffer errbuf = new StringBuffer();
		String tablename = null;
		String query = null;

		// With no publication, every asset type flagged canbechild='T' is a candidate. With one,
		// the join keeps only the types whose PublicationTree row sits under the publication's
		// node. Both queries alias assettype as subtype, so callers read the subtype and
		// description columns either way.
		if (pubid == null)
		{
			// return all possible candidates
			tablename = "AssetType";
			query = 
				new String("SELECT assettype as subtype,description FROM "
						+ "AssetType" + " WHERE " + "AssetType"
						+ ".canbechild='T' ORDER BY description");
		} else
		{
			Publication pub = Publication.Load(ics, pubid, null, false);
			Long nodeid = pub.GetNodeId();
			// return subtypes assigned to publicationtree
			query = new String("SELECT " + "AssetType" + ".assettype as subtype, "
					+ "AssetType" + ".description "
					+ "FROM PublicationTree,AssetType "
					+ "WHERE PublicationTree.oid="
					+ "AssetType" + ".id AND " + "AssetType" + "."
					+ "canbechild='T'" + " AND PublicationTree.nparentid="
					+ nodeid.toString() + " ORDER BY " + "AssetType"
					+ ".description");
		}

		return ics
				.SQL(tablename, query, "temporary", -1, true, errbuf);
	}

	/**
	 * Builds UI field descriptors as strings and stores them in fields, creating the list when
	 * none is given. Category becomes an editable optional enum of code=description pairs; for
	 * codes A/Alpha and B/Beta the value ends with enum["A"="Alpha","B"="Beta"]. When the Category
	 * table has no rows for this type, no category descriptor is set here. The member association
	 * becomes an optional array of rank/ref structs, with ref limited to the given subtype or else
	 * every legal subtype.
	 */
	public static FTValList Inspect(ICS ics, String sAssetType,
			String subtype, FTValList fieldlist, Long pubid)
	{
		FTValList fields = fieldlist;
		if (fields == null)
			fields = new FTValList();

		try
		{
			String value = getUIForm(ics, sAssetType, "category", "Category");
			value += "editable optional string enum[";
			FTValList where = new FTValList();
			where.setValString("assettype", sAssetType);

			IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where,
					null);

			if (categoryCodes != null && categoryCodes.hasData())
			{
				value += "\"" + categoryCodes.getValue("category") + "\"";
				value += "=\"" + categoryCodes.getValue("description") + "\"";

				// The first row is written before the loop, and each moveToRow(1, 0) advances one
				// row, so a leading comma appears only before later entries; the loop ends when
				// the call returns false.
				while (categoryCodes.moveToRow(1, 0))
				{
					value += ",\"" + categoryCodes.getValue("category") + "\"";
					value += "=\"" + categoryCodes.getValue("description")
							+ "\"";
				}

				value += "] ";
				fields.setValString("category", value);
			}
			//Need to have this,
			//otherwise the listobject would remain in memory the whole session.
			if (categoryCodes != null)
				ics.RegisterList(categoryCodes.getName(), null);

			String valueAssociation = getUIForm(ics, sAssetType,
					"Association-unnamed", "Ranked Members");
			valueAssociation += "editable optional array 0 ";
			valueAssociation += "struct [";
			valueAssociation += "rank=optional int unconstrained ,";
			valueAssociation += "ref=required assetreference types [";

			String legalchildren = new String("");
			if (subtype == null)
			{
				IList assettypes = Collection.getLegalSubtypes(ics, sAssetType, pubid);
				if (assettypes != null && assettypes.hasData())
				{
					// needComma keeps the separator off the first entry, so with types X and Y the
					// list reads "X"="..","Y"="..".
					boolean needComma = false;
					do
					{
						if (needComma)
							legalchildren += ",";

						legalchildren += "\"" + assettypes.getValue("subtype")
								+ "\"";
						legalchildren += "=\"" + assettypes.getValue("description")
								+ "\"";
						needComma = true;
					} while (assettypes.moveToRow(1, 0));
				}
				//Need to have this,
				//otherwise the listobject would remain in memory the whole session.
				if (assettypes != null)
					ics.RegisterList(assettypes.getName(), null);
			} else
			{
				// A fixed subtype is listed alone and without a description, so the reference
				// accepts only that one type.
				legalchildren += "\"" + subtype + "\"";
			}

			legalchildren += "] ";
			valueAssociation += legalchildren + "] ";
			fields.setValString("Association-unnamed", valueAssociation);
		} catch (NoSuchFieldException e)
		{
			ics.LogMsg("Exception building inspect string:" + e); 
		}

		Asset.inspectFields(ics, sAssetType, collectionDef, fields);
		Asset.Inspect(ics, sAssetType, subtype, fields, pubid);

		return fields;
	}

	/**
	 * Combines the base asset attributes with the collection's own columns and the enum-backed
	 * category definition from _getCategory. If a Category column is missing, the error is logged
	 * and an empty list is returned, not the parent's attributes.
	 */
	@Override
	public List<AttributeDef> getAttributeDefs(ICS ics)
	{
		List<AttributeDef> attributeList = new ArrayList<AttributeDef>();  
		try 
		{
			List<AttributeDef> parentAttributeList = super.getAttributeDefs(ics);
			List<AttributeDef> assetColDefattributeList = assetColToAttributeDef(collectionDef);
			List<AttributeDef> attributeListToBeAdded = new ArrayList<AttributeDef>(); 
			
			attributeListToBeAdded.add(_getCategory(ics));

			List<AttributeDef> mergeattributeList = Asset.mergeAttributeList(assetColDefattributeList, attributeListToBeAdded);
			attributeList = Asset.mergeAttributeList(parentAttributeList, cloneAttributeDefList(mergeattributeList));

		} catch (NoSuchFieldException ex) 
		{
			this.getLog().error("Unexpected failure reading attribute definitions ", ex);
		}				
		return attributeList;	
	}
		
	/**
	 * Returns category as an editable string metadata attribute whose enum maps each category code
	 * of this asset type to its description. A code repeated across rows keeps the last
	 * description, since codes are HashMap keys; an empty Category table yields an empty enum.
	 */
	private AttributeDef  _getCategory(ICS ics) throws NoSuchFieldException
	{

		String assetType = this.getAssetType(ics).Get("assettype");
		FTValList where = new FTValList();
		where.setValString("assettype", assetType);
		IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where,null);
		
		Map<String,String> categoryenumValues = new HashMap<String,String>();
		String category = null;
		String disp = null;
		
		
		if (null != categoryCodes  && categoryCodes.hasData())
		{
			// x counts rows while moveToRow(1, 0) advances the cursor in the loop update, so
			// exactly numRows rows are read.
			for (int x = 0; x < categoryCodes.numRows(); x++,categoryCodes.moveToRow(1, 0))
			{
				category = categoryCodes.getValue("category");
				disp =  categoryCodes.getValue("description");
				categoryenumValues.put(category,disp);
			}
		}
		if (categoryCodes != null)
			ics.RegisterList(categoryCodes.getName(), null);
		
		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null,categoryenumValues);
		String displayName = Asset.getUIName(ics, assetType,"category","Category");
		AttributeDef attdef = new AttributeDefImpl("category",displayName,AttributeTypeEnum.STRING,false);
		attdef.setIsMetadataAttribute(true);
		AttributeDefProperties categoryProperties = new AttributeDefProperties();
		
		categoryProperties.setEnumData(enumData);
		categoryProperties.setEditable(true);
		attdef.setProperties(categoryProperties);
		return attdef;
	}

	private AttributeDef  _getAssociationUnnamed(ICS ics) throws NoSuchFieldException
	{
		String assetType = this.getAssetType(ics).Get("assettype");
		
		String uiName = getUIName(ics, assetType,"Association-unnamed","Ranked Members");
	
		Map<String,String> assettypeMap = new HashMap<String,String>();

		String subtype = ics.GetVar("SUBTYPE");

				if (subtype == null)
				{
					IList assettypes = Collection.getLegalSubtypes(ics, assetType, null);
					if (assettypes != null && assettypes.hasData())
					{
						do
						{
							assettypeMap.put(assettypes.getValue("subtype"),assettypes.getValue("description"));
						} while (assettypes.moveToRow(1, 0));
					}
					//Need to have this,
					//otherwise the listobject would remain in memory the whole session.
					if (assettypes != null)
						ics.RegisterList(assettypes.getName(), null);
				} else
				{
					assettypeMap.put(subtype,"");
				}
		
				AttributeDefProperties assetrefProps = new AttributeDefProperties();
				assetrefProps.setAssetRef(assettypeMap);

				AttributeDef assetRefDef = new AttributeDefImpl("ref","",AttributeTypeEnum.ASSET,true);
				assetRefDef.setProperties(assetrefProps);
		
				AttributeDef rankDef = new AttributeDefImpl("rank","",AttributeTypeEnum.LONG,false);
		
				Map attMap = new HashMap();
				attMap.put("rank",rankDef);
				attMap.put("ref",assetRefDef);
				
				AttributeDef structDef =  new AttributeDefImpl(
												"Association Unnamed",
												AttributeTypeEnum.STRUCT
												);
		
				AttributeDefProperties structProps = new AttributeDefProperties();
				structProps.setDataMap(attMap);
				structDef.setProperties(structProps);
		
				AttributeDefProperties arrayAttProps = new AttributeDefProperties();
				arrayAttProps.setEditable(Boolean.TRUE);
				arrayAttProps.setMinElementCount(0);
				arrayAttProps.setDataMap(Collections.singletonMap(structDef.getName(), structDef));
				    			
				AttributeDef unnamedAssociationDef = new AttributeDefImpl(
					"Association-unnamed",
					uiName,
					AttributeTypeEnum.ARRAY,false
				);
				
				unnamedAssociationDef.setProperties(arrayAttProps);
				unnamedAssociationDef.setIsMetadataAttribute(true);				
				return unnamedAssociationDef;
	}
	
	/**
	 * The answer is the same for every type name: a core asset type that does not allow adding
	 * subtypes.
	 */
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType)
	{
		AssetTypeProperties props = new AssetTypeProperties();
		props.setIsCoreAssetType(true);
		props.setCanAddSubtypes(false);
		return props;
	}

	/**
	 * For the unnamed association, adding is always allowed. Remove and change need at least one
	 * ranked member, and moveto needs at least two; with one member, remove returns true and
	 * moveto false. Any other action returns false, and other attributes follow the parent's
	 * rules.
	 */
	@Override
	public boolean canTakeAction(ICS ics, String action, String attributename,String memberid, String replacingmember)
	{
		if (!attributename.equals("Association-unnamed"))
			return super.canTakeAction(ics, action, attributename, memberid,replacingmember);
		
		boolean result = false;
		
		if (action.equalsIgnoreCase("add"))
			return true;
		
		// Reads the members of the "-" association; only whether rows exist and how many is used.
		IList rankedChildren = this.Children(ics, null, null, null, "-","nrank");

		if (rankedChildren != null && rankedChildren.hasData())
		{
			if (action.equalsIgnoreCase("remove"))
				result = true;
			if (action.equalsIgnoreCase("change"))
				result = true;
			if (action.equalsIgnoreCase("moveto")&& rankedChildren.numRows() > 1)
				result = true;
		}

		if (rankedChildren != null)
			ics.RegisterList(rankedChildren.getName(), null);

		return result;
	}

	@Override
	public IList LegalChildTypes(ICS ics, String attributename, String pubid)
			throws AssetException
	{
		if (!attributename.equals("Association-unnamed"))
			return super.LegalChildTypes(ics, attributename, pubid);

		// The only legal member type is this collection's own subtype, returned as a one-row list
		// under the assettype column.
		SingleStringList list = new SingleStringList(1, "assettype");
		list.setRow(0, Get("subtype"));
		return list;

	}

	@Override
	public void CopyFixAssetData(ICS ics, IAsset srcAsset, IReplicate replicate)
			throws AssetException
	{
		super.CopyFixAssetData(ics, srcAsset, replicate);

		String assettype = this.Get("subtype");
		String newassettype = replicate.getNewAssetType(assettype);
		// Copying is refused when replication maps the member subtype to a different type, as the
		// thrown message explains. An unchanged or unmapped subtype passes.
		if (newassettype != null && !newassettype.equals(assettype))
		{
			String msg = "Collection:CopyFixAssetData Collection uses queries written for "
					+ assettype
					+ " and needs to be rewritten for "
					+ newassettype;
			throw new AssetException(msg); 
		}
	}

	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName)
		{
			return Asset.createAssetTypeDescriptor(ics, typeName);
		}
	

	/**
	 * Adds the multi-valued "-" association, labelled Ranked Members with EXACT dependency, to the
	 * parent's associations. With a null or empty subtype, its allowed types are all canbechild
	 * types, looked up for Collections without a publication filter; otherwise only the given
	 * subtype is allowed.
	 */
	@Override
	public List<AssetAssociationDef> getAssetAssociationDefs(ICS ics, String subtype) throws AssetException
	{
		List<AssetAssociationDef> ret = new ArrayList<AssetAssociationDef>();
		ret.addAll(super.getAssetAssociationDefs(ics, subtype));
		if(subtype == null || subtype.length() == 0)
		{
			IList assettypes = Collection.getLegalSubtypes(ics, "Collections", null);
			List<String> legalchildren = new ArrayList<String>();
			if (assettypes != null && assettypes.hasData())
			{
				do
				{
					try
					{
						legalchildren.add(assettypes.getValue("subtype"));
					}
					catch (NoSuchFieldException e){
						
					}
				} while (assettypes.moveToRow(1, 0));
			}
			AssetAssociationDefImpl associationDef = new AssetAssociationDefImpl("-", "Ranked Members", legalchildren, DependencyTypeEnum.EXACT);
			associationDef.setMultiple(true);
			ret.add(associationDef);
		}
		else
		{
			AssetAssociationDefImpl associationDef = new AssetAssociationDefImpl("-", "Ranked Members", subtype, DependencyTypeEnum.EXACT);
			associationDef.setMultiple(true);
			ret.add(associationDef);
		}
		return ret;
	}
}
