package com.zalralix.gator.asset;

/**
 * The <code>AssetTypes</code> contains string constants for the various
 * types of assets the product recognizes.
 *
 * @product cscommerce
 */
public class AssetTypes {
	//--------------------------------------------------------- 
	// PUBLIC CONSTANTS
	//--------------------------------------------------------- 
	/**
	 * Attrtype asset type
	 */
	public static final String AttributeTypes     = "AttrTypes";

	/**
	 * Segment asset type
	 */
	public static final String Segments           = "Segments";

	/**
	 * Promotion asset type
	 */
	public static final String Promotions         = "Promotions";
	
	/**
	 * Advanced collection asset type
	 */
	public static final String AdvancedCollections= "AdvCols";
	
	/**
	 * History field asset type
	 */
	public static final String HistoryFields      = "HFields";
	
	/**
	 * Scalar asset type
	 */
	public static final String ScalarDatums       = "ScalarVals";
	
	/**
	 * History slice asset type
	 */
	public static final String HistoryDatums      = "HistoryVals";
	
	/**
	 * Template asset type
	 */
	public static final String Templates          = "Template";
	
	/**
	 * Element asset type
	 */
	public static final String Elements           = "CSElement";
	
	/**
	 * Attribute editor form asset type
	 */
	public static final String FW_AttributeEditor = "FW_AttributeEditor";
	
	/**
	 * Don't allow creation of this class.
	 */
	private AssetTypes() {}

}
