/*
 * The definition of one flex attribute as a form reads or writes its values: built from a row of
 * the attribute definition list, it tells the value type (as a number), whether the attribute
 * holds several values (value style other than "S") and whether those carry ordinals (value
 * style "O"), and for asset attributes the asset type they point to.
 */
package com.zalralix.gator.attributes;

/**
 * Value handling data of one attribute.
 */
public class ValueData
{
	/** Type numbers returned by getType. */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_INT = 2;
	public static final int TYPE_FLOAT = 3;
	public static final int TYPE_MONEY = 4;
	public static final int TYPE_LONG = 5;
	public static final int TYPE_DATE = 6;
	public static final int TYPE_URL = 7;
	public static final int TYPE_ASSET = 8;
	public static final int TYPE_BLOB = 9;

	private String attrid;
	private String type;
	private String externalid;
	private String externaltable;
	private String externalcolumn;
	private String storage;
	private String editing;
	private String valuestyle;
	private String upload;
	private String assettypename;
	private String enginename;
	private String charsetname;
	private String contenttype;
	private String diffmethod;
	private String diffconv;
	private String diffpres;
	private String searchconv;
	private String embedtype;
	private String deptype;

	public ValueData(String attrid, String type, String externalid, String externaltable,
		String externalcolumn, String storage, String editing, String valuestyle, String upload,
		String assettypename, String enginename, String charsetname, String contenttype,
		String diffmethod, String diffconv, String diffpres, String searchconv, String embedtype,
		String deptype)
	{
		this.attrid = attrid;
		this.type = type;
		this.externalid = externalid;
		this.externaltable = externaltable;
		this.externalcolumn = externalcolumn;
		this.storage = storage;
		this.editing = editing;
		this.valuestyle = valuestyle;
		this.upload = upload;
		this.assettypename = assettypename;
		this.enginename = enginename;
		this.charsetname = charsetname;
		this.contenttype = contenttype;
		this.diffmethod = diffmethod;
		this.diffconv = diffconv;
		this.diffpres = diffpres;
		this.searchconv = searchconv;
		this.embedtype = embedtype;
		this.deptype = deptype;
	}

	/**
	 * @return the TYPE_ number of the attribute's type name; text values are handled as strings
	 */
	public int getType()
	{
		if (type == null)
			return TYPE_UNKNOWN;
		switch (type.toLowerCase())
		{
			case "string":
			case "text":
				return TYPE_STRING;
			case "int":
				return TYPE_INT;
			case "float":
				return TYPE_FLOAT;
			case "money":
				return TYPE_MONEY;
			case "long":
				return TYPE_LONG;
			case "date":
				return TYPE_DATE;
			case "url":
				return TYPE_URL;
			case "asset":
				return TYPE_ASSET;
			case "blob":
				return TYPE_BLOB;
			default:
				return TYPE_UNKNOWN;
		}
	}

	/**
	 * @return true unless the value style is "S" (single)
	 */
	public boolean isMultiple()
	{
		return !"S".equalsIgnoreCase(valuestyle);
	}

	/**
	 * @return true if the value style is "O" (ordered multiple values)
	 */
	public boolean useOrdinals()
	{
		return "O".equalsIgnoreCase(valuestyle);
	}

	/**
	 * @return the asset type an asset attribute points to
	 */
	public String getAssetType()
	{
		return assettypename;
	}
}
