/*
 * The manager of the page type. A page's definition (a PageDefinition asset) is kept by id in the
 * page's column flextemplateid; the definition names the page's attributes (of the type
 * PageAttribute, described by their PageAttribute_Extension rows) and the filters (of the flex
 * filter type whose attribute type is PageAttribute) that derive values for them. Reading a page
 * also reads its attribute values, the rows of Page_Mungo it owns; saving it writes them back,
 * each value in the column named after the attribute's type plus "value" (files of blob
 * attributes through the blob service), together with the attribute map Page_AMap.
 */
package com.zalralix.gator.page;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.GeneralListWrapper;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.attributes.ValueData;
import com.zalralix.gator.common.BaseFlexDefInstance;
import com.zalralix.gator.common.FlexRows;
import com.zalralix.gator.flexfilters.FlexFilterInstance;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageManager extends AssetManager
{
	/** The column of the page table holding the id of the page's definition. */
	public static final String typeColumn = "flextemplateid";

	private static final String DEFINITION_TYPE = "PageDefinition";
	private static final String ATTRIBUTE_TYPE = "PageAttribute";
	private static final String FLEX_FILTER_TYPES = "FlexFilterTypes";

	public ComplexAsset create(Long id)
	{
		return new Page(csHandle, id);
	}

	public String getTypeColumn()
	{
		return typeColumn;
	}

	/** The id of the page definition named subtype, or null. */
	public String getSubtypeID(String subtype) throws AssetException
	{
		return ((PageDefinitionManager) assetTypeManager.locateAssetManager(DEFINITION_TYPE)).loadType(subtype);
	}

	/** The name of the page definition with the id, or null. */
	public String getSubtype(String subtypeID) throws AssetException
	{
		if (subtypeID == null || subtypeID.length() == 0)
			return null;
		IList row = select(DEFINITION_TYPE, "SELECT name FROM " + DEFINITION_TYPE + " WHERE id=?", new String[] {"id"},
				new Object[] {Long.valueOf(subtypeID)});
		return value(row, "name");
	}

	/**
	 * The attributes the page definition names, one row each: assetid, name and the columns of
	 * the attribute's extension row (type, valuestyle, assettypename, embedtype, ...).
	 */
	public IList getAttributeInfo(String templateID) throws AssetException
	{
		BaseFlexDefInstance def = definition(templateID);
		return attributeInfo(def == null ? new ArrayList<String>() : FlexRows.column(def.getAttributeList(), "assetid"));
	}

	/** The filters of the page definition and the attributes each derives. */
	public IFilterInfo getDerivedInfo(String templateID) throws AssetException
	{
		final Map<String, List<String>> derived = new LinkedHashMap<String, List<String>>();
		BaseFlexDefInstance def = definition(templateID);
		if (def != null)
		{
			String filterType = filterType();
			for (String filterID : FlexRows.column(def.getFilters(), "assetid"))
			{
				final List<String> attributes = new ArrayList<String>();
				AssetManager filters = (AssetManager) assetTypeManager.locateAssetManager(filterType);
				FlexFilterInstance filter = (FlexFilterInstance) filters.load(filterID, 0);
				if (filter != null)
					filter.describeDerivedAttributes(csHandle, DEFINITION_TYPE, null,
							(filterIdentifier, attributeIdentifier, required, multiple) -> attributes.add(attributeIdentifier));
				derived.put(filterID, attributes);
			}
		}
		final Map<String, IList> infos = new LinkedHashMap<String, IList>();
		for (Map.Entry<String, List<String>> e : derived.entrySet())
			infos.put(e.getKey(), attributeInfo(e.getValue()));
		return new IFilterInfo()
		{
			public Enumeration getFilters()
			{
				return Collections.enumeration(infos.keySet());
			}

			public IList getAttributeInfo(String filterID)
			{
				return infos.get(filterID);
			}
		};
	}

	/** The type data of the page attributes with the ids; unknown ids are left out. */
	public IAttributeData[] getAttributes(String[] ids) throws AssetException
	{
		IList info = attributeInfo(Arrays.asList(ids));
		List<IAttributeData> result = new ArrayList<IAttributeData>();
		try
		{
			for (int i = 1; info != null && i <= info.numRows() && info.moveTo(i); i++)
			{
				final String id = info.getValue("assetid");
				final String type = info.getValue("type");
				final String assetType = info.getValue("assettypename");
				final String embedType = info.getValue("embedtype");
				final int typeNumber = new ValueData(id, type, null, null, null, null,
						null, null, null, assetType, null, null, null, null, null, null, null, null, null).getType();
				result.add(new IAttributeData()
				{
					public String getID()
					{
						return id;
					}

					public int getType()
					{
						return typeNumber;
					}

					public int getEmbeddedType()
					{
						try
						{
							return embedType == null ? 0 : Integer.parseInt(embedType.trim());
						}
						catch (NumberFormatException e)
						{
							return 0;
						}
					}

					public String getAssetType()
					{
						return assetType;
					}
				});
			}
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage(), e);
		}
		return result.toArray(new IAttributeData[result.size()]);
	}

	public void read(ComplexAsset asset, String assetID, int deptype, int loadoption) throws AssetException
	{
		super.read(asset, assetID, deptype, loadoption);
		readAttributes((Page) asset);
	}

	public void read(ComplexAsset asset, FTValList where, int deptype, int loadoption) throws AssetException
	{
		super.read(asset, where, deptype, loadoption);
		readAttributes((Page) asset);
	}

	public void saveNoLocks(ComplexAsset asset, boolean bForceUpdate, IAssetDataAccumulator accum) throws AssetException
	{
		super.saveNoLocks(asset, bForceUpdate, accum);
		writeAttributes((Page) asset);
	}

	/** Reads the page's own attribute values. */
	private void readAttributes(Page page) throws AssetException
	{
		String mungo = assetPrimaryTableName + "_Mungo";
		IList values = select(mungo, "SELECT * FROM " + mungo + " WHERE cs_ownerid=? ORDER BY cs_attrid, cs_ordinal",
				new String[] {"cs_ownerid"}, new Object[] {Long.valueOf(page.getAssetID())});
		page.clearAttributes();
		try
		{
			if (values != null && values.hasData())
				page.setNativeAttributes(csHandle, new GeneralListWrapper(values), BlobServiceFactory.make(csHandle), true);
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException("Bad attribute row of " + page.getAssetID() + " in " + mungo, e);
		}
	}

	/** Replaces the page's attribute rows and attribute map. */
	private void writeAttributes(Page page) throws AssetException
	{
		Long id = Long.valueOf(page.getAssetID());
		String mungo = assetPrimaryTableName + "_Mungo";
		String amap = assetPrimaryTableName + "_AMap";
		select(mungo, "DELETE FROM " + mungo + " WHERE cs_ownerid=?", new String[] {"cs_ownerid"}, new Object[] {id});
		select(amap, "DELETE FROM " + amap + " WHERE ownerid=?", new String[] {"ownerid"}, new Object[] {id});
		IList attributes = page.getAllAttributes();
		IList types = attributeInfo(FlexRows.column(attributes, "assetid"));
		IBlobService blobs = null;
		try
		{
			for (int a = 1; attributes.moveTo(a); a++)
			{
				String attrid = attributes.getValue("assetid");
				String type = null;
				for (int t = 1; types != null && t <= types.numRows() && types.moveTo(t) && type == null; t++)
					if (attrid.equals(types.getValue("assetid")))
						type = types.getValue("type").toLowerCase();
				if (type == null)
					throw new AssetException("No attribute " + attrid + " in " + ATTRIBUTE_TYPE);
				IList values = page.getMergedAttribute(attrid);
				for (int v = 1; values != null && values.moveTo(v); v++)
				{
					if (blobs == null && "blob".equals(type))
						blobs = BlobServiceFactory.make(csHandle);
					FTValList row = addRow(mungo);
					FlexRows.setValue(row, id.toString(), attrid, type, values, blobs);
					catalog(row);
				}
				FTValList map = addRow(amap);
				map.setValString("ownerid", id.toString());
				map.setValString("attributeid", attrid);
				catalog(map);
			}
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException("Bad attribute values of " + page.getAssetID(), e);
		}
	}

	/** The page definition with the id, or null. */
	private BaseFlexDefInstance definition(String templateID) throws AssetException
	{
		if (templateID == null || templateID.length() == 0)
			return null;
		return (BaseFlexDefInstance) ((AssetManager) assetTypeManager.locateAssetManager(DEFINITION_TYPE)).load(templateID, 0);
	}

	/** The flex filter type of the page attributes. */
	private String filterType() throws AssetException
	{
		String type = value(select(FLEX_FILTER_TYPES, "SELECT assettype FROM " + FLEX_FILTER_TYPES + " WHERE assetattr=?",
				new String[] {"assetattr"}, new Object[] {ATTRIBUTE_TYPE}), "assettype");
		if (type == null)
			throw new AssetException("No flex filter type of " + ATTRIBUTE_TYPE);
		return type;
	}

	/** assetid, name and the extension columns of the attributes with the ids, in their order. */
	private IList attributeInfo(List<String> ids) throws AssetException
	{
		if (ids.isEmpty())
			return new SingleStringList(0, "assetid");
		String ext = ATTRIBUTE_TYPE + "_Extension";
		StringBuilder in = new StringBuilder();
		String[] columns = new String[ids.size()];
		Object[] values = new Object[ids.size()];
		for (int i = 0; i < ids.size(); i++)
		{
			in.append(i > 0 ? ",?" : "?");
			columns[i] = "id";
			values[i] = Long.valueOf(ids.get(i));
		}
		return select(ATTRIBUTE_TYPE, "SELECT e.*, a.id AS assetid, a.name FROM " + ATTRIBUTE_TYPE + " a, " + ext
				+ " e WHERE e.ownerid=a.id AND a.id IN (" + in + ")", columns, values, ext);
	}

	private static String value(IList row, String name) throws AssetException
	{
		try
		{
			return row == null || !row.hasData() || !row.moveTo(1) ? null : row.getValue(name);
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage(), e);
		}
	}
}
