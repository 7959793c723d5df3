/*
 * The manager of the Template asset type. Besides the asset row it reads the template's element
 * catalog entry (named by its rootelement) and the site catalog pages whose root element is that
 * element, and on save writes them back together with the template's composition, map,
 * thumbnails and subtypes (each in its own table named after the type). The static helpers turn
 * an asset name into an element or page name and find the templates that use a controller.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.SiteCatalog;
import com.zalralix.xcelerate.common.CompTable;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.common.MapTableManager;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.common.SubtypeTable;
import com.zalralix.xcelerate.common.ThumbnailTable;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;

import java.util.ArrayList;
import java.util.List;

public class TemplateManager extends AssetManager
{
	public static final String ROOTELEMENT = "rootelement";
	private static final String CONTROLLERNAME = "controller";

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

	/** Reads the element entry, the pages, the map, the thumbnails and the subtypes. */
	private void readlocaldata(TemplateInstance template) throws AssetException
	{
		String root = template.Get(ROOTELEMENT);
		if (root == null)
			return;
		IElementCatalogEntry entry = new ElementCatalogTable(csHandle).getEntry(root, true);
		if (entry != null)
			template.setElementEntries(new IElementCatalogEntry[] { entry });
		IList pages = QuerySQL("SELECT pagename FROM SiteCatalog WHERE rootelement=" + quoteSQLString(root));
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
		csHandle.ClearErrno();
	}

	/**
	 * Writes the row, then (unless the template is voided) its element entries, its pages, its
	 * composition, map, thumbnails and subtypes that are set.
	 */
	public void saveNoLocks(ComplexAsset asset, boolean bForceUpdate, IAssetDataAccumulator accum) throws AssetException
	{
		super.saveNoLocks(asset, bForceUpdate, accum);
		TemplateInstance template = (TemplateInstance) asset;
		if (template.isVoided())
			return;
		String id = template.getAssetID();
		ElementCatalogTable elements = new ElementCatalogTable(csHandle);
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
		String query = "SELECT id FROM Template WHERE " + CONTROLLERNAME + "=" + Asset.quoteSQLString(csHandle, controllerName)
				+ " AND status != 'VO'";
		IList list = csHandle.SQL("Template", query, "temp", -1, true, new StringBuffer());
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
