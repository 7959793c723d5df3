/*
 * The manager of the Template asset type. Besides the asset row it reads the template's element
 * catalog entry (named by its rootelement) and the site catalog pages whose root element is that
 * element, and on save writes them back together with the template's composition, map,
 * thumbnails, subtypes, declared arguments (_ArgVals) and called elements (_Called), each in its
 * own table named after the type. The static helpers turn an asset name into an element or page
 * name and find the templates that use a controller.
 * The attributes beyond the asset row are those the asset API's template strategies read and
 * write: the element entries with their pages, the pages' acl and criteria, the thumbnails, the
 * map, the applicable subtypes, the composition, the arguments and the called elements.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.SiteCatalog;
import com.zalralix.xcelerate.common.ArgStruct;
import com.zalralix.xcelerate.common.CalledValues;
import com.zalralix.xcelerate.common.CompTable;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.common.MapTableManager;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.common.SubtypeTable;
import com.zalralix.xcelerate.common.ThumbnailTable;
import com.zalralix.xcelerate.common.ValuesTable;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TemplateManager extends AssetManager
{
	public static final String ROOTELEMENT = "rootelement";
	private static final String CONTROLLERNAME = "controller";
	private static final String CALLED = "_Called";

	public ComplexAsset create(Long id)
	{
		return new TemplateInstance(csHandle, assetPrimaryTableName, id);
	}

	public void read(ComplexAsset asset, String assetID, int deptype, int loadoption) throws AssetException
	{
		super.read(asset, assetID, deptype, loadoption);
		readlocaldata((TemplateInstance) asset);
	}

	public void read(ComplexAsset asset, FTValList where, int deptype, int loadoption) throws AssetException
	{
		super.read(asset, where, deptype, loadoption);
		readlocaldata((TemplateInstance) asset);
	}

	/**
	 * Reads the element entry, the pages, the map, the thumbnails, the subtypes, the composition,
	 * the arguments and the called elements.
	 */
	private void readlocaldata(TemplateInstance template) throws AssetException
	{
		String root = template.Get(ROOTELEMENT);
		if (root == null)
			return;
		IElementCatalogEntry entry = new ElementCatalogTable(csHandle).getEntry(root, true);
		if (entry != null)
			template.setElementEntries(new IElementCatalogEntry[] { entry });
		IList pages = select("SiteCatalog", "SELECT pagename FROM SiteCatalog WHERE rootelement=?",
				new String[] { "rootelement" }, new Object[] { root });
		List<String> names = new ArrayList<String>();
		try
		{
			for (int i = 1; pages != null && pages.hasData() && pages.moveToRow(IList.gotorow, i); i++)
				names.add(pages.getValue("pagename"));
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage());
		}
		for (PageData pd : SiteCatalog.get(csHandle, names.toArray(new String[names.size()])))
		{
			ISiteCatalogEntry site = new SiteCatalogEntry();
			site.setPageData(pd);
			template.setSiteEntry(site);
		}
		String id = template.getAssetID();
		template.setMapValues(new MapTableManager(csHandle, assetPrimaryTableName).readValues(id));
		template.setThumbnailValues(new ThumbnailTable(csHandle, assetPrimaryTableName).getThumbnailValues(id));
		template.setSubtypes(new SubtypeTable(csHandle, assetPrimaryTableName).getSubtype(id));
		template.setCompValues(new CompTable(csHandle, assetPrimaryTableName).read(id));
		template.setArgs(readArgs(id));
		template.setCalledValues(readCalled(id));
		csHandle.ClearErrno();
	}

	/**
	 * Writes the row, then its element entries, its pages, its composition, map, thumbnails,
	 * subtypes, arguments and called elements that are set; a voided template's element entries
	 * and pages are removed instead.
	 */
	public void saveNoLocks(ComplexAsset asset, boolean bForceUpdate, IAssetDataAccumulator accum) throws AssetException
	{
		super.saveNoLocks(asset, bForceUpdate, accum);
		TemplateInstance template = (TemplateInstance) asset;
		String id = template.getAssetID();
		ElementCatalogTable elements = new ElementCatalogTable(csHandle);
		if (template.isVoided())
		{
			for (IElementCatalogEntry entry : template.getElementEntries())
				elements.deleteEntry(entry);
			for (ISiteCatalogEntry site : template.getSiteEntries())
				SiteCatalog.remove(csHandle, new String[] { site.getPagename() });
			return;
		}
		for (IElementCatalogEntry entry : template.getElementEntries())
			elements.setEntry(entry);
		for (ISiteCatalogEntry site : template.getSiteEntries())
		{
			String pagename = site.getPagename();
			if (SiteCatalog.exists(csHandle, pagename))
				SiteCatalog.remove(csHandle, new String[] { pagename });
			int errorcode = SiteCatalog.add(csHandle, new PageData[] { site.getPageData() });
			if (errorcode != 0)
				throw new AssetException("TemplateManager: cannot save page " + pagename + " of template " + id + ": " + errorcode);
		}
		if (template.getCompValues() != null)
			new CompTable(csHandle, assetPrimaryTableName).update(id, template.getCompValues());
		if (template.getMapValues() != null)
			new MapTableManager(csHandle, assetPrimaryTableName).writeValues(id, template.getMapValues());
		if (template.getThumbnailValues() != null)
			new ThumbnailTable(csHandle, assetPrimaryTableName).setThumbnailValues(id, template.getThumbnailValues());
		if (template.getSubtypes() != null)
			new SubtypeTable(csHandle, assetPrimaryTableName).setSubtype(id, template.getSubtypes());
		if (template.getArgs() != null)
			writeArgs(id, template.getArgs());
		if (template.getCalledValues() != null)
			writeCalled(id, template.getCalledValues());
	}

	/**
	 * The arguments the template declares, from the type's _ArgVals table: a row owned by the
	 * template per argument (its name as the value), and the argument's legal values owned by that row.
	 */
	private ArgStruct readArgs(String id) throws AssetException
	{
		ValuesTable table = new ValuesTable(csHandle, assetPrimaryTableName);
		ArgStruct args = new ArgStruct();
		IList rows = table.getValues(id);
		try
		{
			for (int i = 1; rows != null && rows.moveTo(i); i++)
			{
				IList values = table.getValues(rows.getValue("id"));
				List<String> names = new ArrayList<String>();
				List<String> descs = new ArrayList<String>();
				for (int j = 1; values != null && values.moveTo(j); j++)
				{
					names.add(values.getValue(ValuesTable.getValueColumn()));
					descs.add(values.getValue(ValuesTable.getDescriptionColumn()));
				}
				args.setArgument(rows.getValue(ValuesTable.getValueColumn()),
						rows.getValue(ValuesTable.getDescriptionColumn()),
						names.isEmpty() ? null : names.toArray(new String[names.size()]),
						descs.isEmpty() ? null : descs.toArray(new String[descs.size()]));
			}
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage(), e);
		}
		return args;
	}

	/** Replaces the template's argument rows (and their values' rows) with the declared ones. */
	private void writeArgs(String id, ArgStruct args) throws AssetException
	{
		ValuesTable table = new ValuesTable(csHandle, assetPrimaryTableName);
		List<String> old = new ArrayList<String>();
		IList rows = table.getValues(id);
		try
		{
			for (int i = 1; rows != null && rows.moveTo(i); i++)
				old.add(rows.getValue("id"));
			if (!old.isEmpty())
				table.deleteOwners(old.toArray(new String[old.size()]));
			String[] names = args.getNames();
			String[] descs = new String[names.length];
			for (int i = 0; i < names.length; i++)
				descs[i] = args.getDescription(names[i]);
			table.setValues(id, names, descs);
			rows = table.getValues(id);
			for (int i = 1; rows != null && rows.moveTo(i); i++)
			{
				String name = rows.getValue(ValuesTable.getValueColumn());
				if (args.getValueNames(name) != null)
					table.setValues(rows.getValue("id"), args.getValueNames(name), args.getValueDescriptions(name));
			}
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage(), e);
		}
	}

	/** The elements the template calls, from the type's _Called table (one row per element). */
	private CalledValues readCalled(String id) throws AssetException
	{
		CalledValues called = new CalledValues();
		IList rows = select(assetPrimaryTableName + CALLED, "SELECT called FROM " + assetPrimaryTableName + CALLED
				+ " WHERE ownerid=? ORDER BY id", new String[] { "ownerid" }, new Object[] { Long.valueOf(id) });
		try
		{
			for (int i = 1; rows != null && rows.moveTo(i); i++)
				called.addCalled(rows.getValue("called"));
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage(), e);
		}
		return called;
	}

	/** Replaces the template's rows in the _Called table with the elements it calls. */
	private void writeCalled(String id, CalledValues called) throws AssetException
	{
		String table = assetPrimaryTableName + CALLED;
		select(table, "DELETE FROM " + table + " WHERE ownerid=?", new String[] { "ownerid" }, new Object[] { Long.valueOf(id) });
		csHandle.FlushCatalog(table);
		for (String element : called.getAllCalled())
		{
			FTValList row = addRow(table);
			row.setValString("ownerid", id);
			row.setValString("called", element);
			catalog(row);
		}
	}

	protected List<AttributeDef> getAttributesDefinitions(String subType)
	{
		List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
		AttributeDef args = def("defaultarguments", AttributeTypeEnum.STRUCT, true, def("name", AttributeTypeEnum.STRING, false),
				def("value", AttributeTypeEnum.STRING, false));
		AttributeDef siteentry = def("siteentry", AttributeTypeEnum.STRUCT, true, def("pagename", AttributeTypeEnum.STRING, false), args);
		attributeList.add(def("element", AttributeTypeEnum.STRUCT, true, def("elementname", AttributeTypeEnum.STRING, false),
				def("description", AttributeTypeEnum.STRING, false), def("resdetails1", AttributeTypeEnum.STRING, false),
				def("resdetails2", AttributeTypeEnum.STRING, false), def("url", AttributeTypeEnum.URL, false),
				def("cscacheinfo", AttributeTypeEnum.STRING, false), def("sscacheinfo", AttributeTypeEnum.STRING, false),
				def("csstatus", AttributeTypeEnum.STRING, false), siteentry));
		attributeList.add(def("acl", AttributeTypeEnum.STRING, true));
		attributeList.add(def("Arguments", AttributeTypeEnum.STRUCT, true, def("name", AttributeTypeEnum.STRING, false),
				def("description", AttributeTypeEnum.STRING, false), def("values", AttributeTypeEnum.STRUCT, true,
						def("value", AttributeTypeEnum.STRING, false), def("description", AttributeTypeEnum.STRING, false))));
		attributeList.add(def("Called", AttributeTypeEnum.STRING, true));
		attributeList.add(def("pagecriteria", AttributeTypeEnum.STRING, true));
		attributeList.add(def("Thumbnail", AttributeTypeEnum.STRUCT, true, def("theme", AttributeTypeEnum.STRING, false),
				def("thumb", AttributeTypeEnum.BLOB, false)));
		attributeList.add(def("Mapping", AttributeTypeEnum.STRUCT, true, def("key", AttributeTypeEnum.STRING, false),
				def("siteid", AttributeTypeEnum.STRING, false), def("type", AttributeTypeEnum.STRING, false),
				def("value", AttributeTypeEnum.STRING, false)));
		attributeList.add(def("applicablesubtypes", AttributeTypeEnum.STRING, true));
		AttributeDef targs = def("targs", AttributeTypeEnum.STRUCT, false, def("name", AttributeTypeEnum.STRING, true),
				def("value", AttributeTypeEnum.STRING, true));
		AttributeDef members = def("members", AttributeTypeEnum.STRUCT, true, def("tname", AttributeTypeEnum.STRING, false),
				def("theme", AttributeTypeEnum.STRING, false), def("site", AttributeTypeEnum.STRING, false),
				def("context", AttributeTypeEnum.STRING, false), def("assetid", AttributeTypeEnum.ASSET, false), targs);
		attributeList.add(def("Composition", AttributeTypeEnum.STRUCT, true, def("slot", AttributeTypeEnum.STRING, false), members));
		return cloneAttributeDefList(attributeList);
	}

	/** A metadata attribute, multi-valued if multi, whose struct fields are the given ones. */
	private static AttributeDef def(String name, AttributeTypeEnum type, boolean multi, AttributeDef... fields)
	{
		AttributeDefProperties props = new AttributeDefProperties();
		if (multi)
			props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		Map<String, AttributeDef> map = new LinkedHashMap<String, AttributeDef>();
		for (AttributeDef field : fields)
			map.put(field.getName(), field);
		props.setDataMap(map);
		AttributeDef attdef = new AttributeDefImpl(name, "", type, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	/** The name with every space turned into an underscore; "My Page" gives "My_Page". */
	public static StringBuffer replaceSpaceWithUnderscore(String name)
	{
		return new StringBuffer(name == null ? "" : name.replace(' ', '_'));
	}

	/** The templates, not voided, whose controller is the named one. */
	public static List<AssetId> getReferedControllers(ICS csHandle, String controllerName)
	{
		List<AssetId> ret = new ArrayList<AssetId>();
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM Template WHERE " + CONTROLLERNAME + "=? AND status != 'VO'",
				Collections.singletonList("Template"));
		stmt.setElement(0, "Template", CONTROLLERNAME);
		StatementParam param = stmt.newParam();
		param.setString(0, controllerName);
		IList list = csHandle.SQL(stmt, param, true);
		if (list != null && list.hasData())
		{
			for (int i = 1; list.moveTo(i); i++)
			{
				try
				{
					ret.add(new AssetIdImpl("Template", Long.parseLong(list.getValue("id"))));
				}
				catch (NoSuchFieldException e)
				{
				}
			}
		}
		return ret;
	}
}
