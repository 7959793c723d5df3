/*
 * Pairs a complex asset with an element catalog entry and keeps the two in step. Field reads fall
 * back from the asset to the entry, and writes go to whichever side owns the field. Gather,
 * scatter and serialization always handle the asset first and the entry second. setRootelement
 * swaps in a different catalog entry when the root element name changes, and the copy methods
 * derive a new element name and file from the source controller.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ElementCatalogEntry;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ControllerAsset extends ComplexAsset
{
	public static final String STANDARD_TYPE_NAME = "WCS_Controller";

	private static final long serialVersionUID = -5803309044214841778L;

	/**
	 * Starts as a blank entry; setRootelement, deSerializeMe and setElementEntry replace it.
	 */
	private IElementCatalogEntry element = new ElementCatalogEntry();
	/**
	 * Once true it stays true: gather and setRootelement only ever set it, never clear it.
	 */
	private boolean useExistingEC = false;
	
	private static final String useExistingField = "useExistingElementCatalog";
	public static final String COLON = ":";

	protected static final int VERSION = 2;
	public static final String ROOTELEMENT = "rootelement";
	private static final String DESCRIPTION = "description";

	private static final int MAX_RESDETAILS = 85;
	
	private FTValList columnList = null;

	public ControllerAsset(ICS ics, String type)
	{
		this(ics, type, null);
	}

	public ControllerAsset(ICS ics, String type, Long id)
	{
		super(ics, type, id);
	}

	@Override
	public void serializeMe(ObjectOutputStream x) throws IOException
	{
		super.serializeMe(x);
		element.writeObject(x);
		
	}

	@Override
	public void deSerializeMe(ObjectInputStream x) throws Exception
	{
		super.deSerializeMe(x);
		// Must read the entry in the same order serializeMe wrote it: base state first, then the
		// entry.
		element = new ElementCatalogEntry(x);

	}

	@Override
	public void gather(ICS ics, String sPrefix, boolean excludeFlag,
			FTValList attributes)
	{
		super.gather(ics, sPrefix, excludeFlag, attributes);

		// A non-null prefix gains a colon separator, so prefix p yields the variable
		// p:useExistingElementCatalog; a null prefix means unprefixed names.
		if (sPrefix != null)
			sPrefix += COLON;
		else
			sPrefix = "";

		String s = ics.GetVar(sPrefix + useExistingField);
		if (s != null && s.equalsIgnoreCase("true"))
			useExistingEC = true;

		element.gather(ics, sPrefix, excludeFlag, attributes);
		// Links the entry back to this asset through eid after its fields are gathered.
		element.setReferringId("eid", this.getAssetID());
	}

	@Override
	public void scatter(ICS ics, String sPrefix, boolean excludeFlag,
			FTValList attributes)
	{
		super.scatter(ics, sPrefix, excludeFlag, attributes);

		if (sPrefix != null)
			sPrefix += COLON;
		else
			sPrefix = "";

		// scatter control variables
		ics.SetVar(sPrefix + useExistingField, useExistingEC ? "true" : "false");

		element.scatter(ics, sPrefix, excludeFlag, attributes);
	}

	public boolean useExistingElementCatalog()
	{
		return useExistingEC;
	}

	public void setRootelement(ICS ics, String rootelement)
	{
		try
		{
			Set(ROOTELEMENT, rootelement);

			// The catalog is only consulted when the name differs from the current entry's,
			// ignoring case. An entry that already has a url spec marks the controller as using an
			// existing element.
			if (!element.getElementname().equalsIgnoreCase(rootelement))
			{
				ElementCatalogTable elementCatalogTable = new ElementCatalogTable(
						ics);
				element = elementCatalogTable.getEntry(rootelement);
				if (element.getUrlSpec().length() > 0)
					useExistingEC = true;
			}

		} catch (AssetException e)
		{

		}

	}

	@Override
	public String get(String name)
	{
		String result = null;
		// Asset fields take precedence; the entry is asked only when the asset has no value for
		// the name.
		if ((result = super.get(name)) == null)
		{
			result = element.get(name);
		}
		return result;
	}

	@Override
	public void set(String fieldName, String value)
	{
		// Element catalog fields go to the element entry, all others to the asset itself; the
		// description to both, as a search reads the asset's own column.
		if ( element.isAttribute(fieldName) )
			element.set(fieldName, value);
		if ( !element.isAttribute(fieldName) || DESCRIPTION.equals(fieldName) )
			super.set(fieldName, value);
	}

	public IElementCatalogEntry getElementEntry()
	{
		return element;
	}

	public void setElementEntry(IElementCatalogEntry elem)
	{
		element = elem;
	}

	@Override
	public void copyFrom(ICS ics, String assettype, String newname,
			String newpubid, ComplexAsset src, IReplicate rep)
			throws AssetException
	{
		super.copyFrom(ics, assettype, newname, newpubid, src, rep);

		// The new element name is the copied asset's name with spaces turned into underscores. Its
		// file keeps the source file's extension, so name "My Ctl" with source file old.jsp yields
		// My_Ctl.jsp in the source folder, while a file without a dot gets no extension.
		StringBuffer tmpName = TemplateManager.replaceSpaceWithUnderscore(Get("name"));
		String newelementname = tmpName.toString();
		setRootelement(ics, newelementname);

		IElementCatalogEntry srcec = ((ControllerAsset) src).getElementEntry();

		element.setElementname(newelementname);
		element.setDescription(srcec.getDescription());
		element.setResDetails1(srcec.getResDetails1());
		element.setResDetails2(srcec.getResDetails2());

		String srcurlSpec = srcec.getUrlSpec();
		if (srcurlSpec != null && srcurlSpec.length() > 0)
		{
			// create new urlSpec, update element catalog entry
			String folder = Utilities.pathFromSpec(srcurlSpec);
			String filename = Utilities.fileFromSpec(srcurlSpec);

			element.setUrlFileData(srcec.getUrlFileData());

			int index = filename.lastIndexOf(".");
			String extension = ""; // can have files with NO extension
			if (index != -1)
				extension = filename.substring(index); // extension starts with
			// .

			element.setUrlSpec(Utilities.fileName(folder, newelementname
					+ extension));
		}

	}

	@Override
	public void copyFixAssetData(ICS ics, ComplexAsset src,IReplicate replicate) throws AssetException
	{
		super.copyFixAssetData(ics, src, replicate);

		// Once replication has given the copy an id, the entry's eid reference is pointed at it;
		// without an id the old reference stays.
		String assetid = getAssetID();
		if (assetid != null)
			element.setReferringId("eid", assetid);
	}

	@Override
	public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException
	{
		boolean changed = super.shareFixAssetData(ics, replicate);
		return changed;
	}

}
