/*
 * A Template asset: a complex asset with the special data of a template, each kept as its own
 * value object. These are the arguments it declares, its slot composition, the elements it calls,
 * its thumbnails by theme, its map of keys per site, its element catalog entries (the template's
 * code), its site catalog entries (the pages it can be called as) and the subtypes it applies to.
 * TemplateManager reads and writes them with the asset row; serializeMe writes the element and
 * site entries after the base asset state.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.xcelerate.common.ArgStruct;
import com.zalralix.xcelerate.common.CalledValues;
import com.zalralix.xcelerate.common.CompositionValues;
import com.zalralix.xcelerate.common.ElementCatalogEntry;
import com.zalralix.xcelerate.common.MapValues;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.common.ThumbnailValues;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISubtypeList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TemplateInstance extends ComplexAsset
{
	public static final String STANDARD_TYPE_NAME = "Template";

	/** The template type of a template that is only called as a pagelet, never as a page. */
	public static final String TTYPE_PAGELET = "b";

	private static final long serialVersionUID = 1L;

	private ArgStruct args = new ArgStruct();
	private transient CompositionValues compValues;
	private CalledValues calledValues = new CalledValues();
	private transient ThumbnailValues thumbnailValues;
	private transient MapValues mapValues;
	private IElementCatalogEntry[] elementEntries = new IElementCatalogEntry[0];
	private List<ISiteCatalogEntry> siteEntries = new ArrayList<ISiteCatalogEntry>();
	private transient ISubtypeList subtypes;

	public TemplateInstance(ICS ics, String type)
	{
		this(ics, type, null);
	}

	public TemplateInstance(ICS ics, String type, Long id)
	{
		super(ics, type, id);
	}

	/** Whether the site entries of a template of the type are pagelets only. */
	public static boolean computePageletOnly(String ttype)
	{
		return TTYPE_PAGELET.equals(ttype);
	}

	@Override
	public void serializeMe(ObjectOutputStream out) throws IOException
	{
		super.serializeMe(out);
		out.writeInt(elementEntries.length);
		for (IElementCatalogEntry e : elementEntries)
			e.writeObject(out);
		out.writeInt(siteEntries.size());
		for (ISiteCatalogEntry e : siteEntries)
			e.writeObject(out);
	}

	@Override
	public void deSerializeMe(ObjectInputStream in) throws Exception
	{
		super.deSerializeMe(in);
		elementEntries = new IElementCatalogEntry[in.readInt()];
		for (int i = 0; i < elementEntries.length; i++)
			elementEntries[i] = new ElementCatalogEntry(in);
		siteEntries = new ArrayList<ISiteCatalogEntry>();
		for (int i = in.readInt(); i > 0; i--)
			siteEntries.add(new SiteCatalogEntry(in));
	}

	public ArgStruct getArgs()
	{
		return args;
	}

	public void setArgs(ArgStruct args)
	{
		this.args = args;
	}

	public CompositionValues getCompValues()
	{
		return compValues;
	}

	public void setCompValues(CompositionValues values)
	{
		this.compValues = values;
	}

	public CalledValues getCalledValues()
	{
		return calledValues;
	}

	public void setCalledValues(CalledValues values)
	{
		this.calledValues = values;
	}

	public ThumbnailValues getThumbnailValues()
	{
		return thumbnailValues;
	}

	public void setThumbnailValues(ThumbnailValues values)
	{
		this.thumbnailValues = values;
	}

	public MapValues getMapValues()
	{
		return mapValues;
	}

	public void setMapValues(MapValues values)
	{
		this.mapValues = values;
	}

	public IElementCatalogEntry[] getElementEntries()
	{
		return elementEntries;
	}

	public void setElementEntries(IElementCatalogEntry[] entries)
	{
		this.elementEntries = entries == null ? new IElementCatalogEntry[0] : entries;
	}

	/** Adds a page the template can be called as. */
	public void setSiteEntry(ISiteCatalogEntry entry)
	{
		siteEntries.add(entry);
	}

	public ISiteCatalogEntry[] getSiteEntries()
	{
		return siteEntries.toArray(new ISiteCatalogEntry[siteEntries.size()]);
	}

	public ISubtypeList getSubtypes()
	{
		return subtypes;
	}

	public void setSubtypes(ISubtypeList subtypes)
	{
		this.subtypes = subtypes;
	}
}
