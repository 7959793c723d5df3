/*
 * Adds in-context editing settings to a template fragment: which field or asset may be edited,
 * character limits, editor roles, legal types, buttons, slot, variant and the invoking context.
 * Every setter returns the self type T, so these calls can be chained with the inherited
 * TemplateFragment calls, such as forAsset, in one expression.
 */
package com.ralbevex.assetapi.fragment;

import com.ralbevex.assetapi.data.AssetId;

import oracle.javatools.annotations.Exported;

/**
 * The editAsset overloads follow forAsset, naming the asset by type plus String id, by type plus
 * Long id, or by AssetId, each with an optional maxChars limit. The add methods take one name and
 * varargs values; calling them with no values passes an empty array, not null.
 */
@Exported
public interface EditableTemplateFragment<T extends EditableTemplateFragment<T>> extends TemplateFragment<T> {

	/**
	 * Set the empty text
	 * 
	 * @param emptyText
	 */
	public T setEmptyText(String emptyText);

	/**
	 * Set the title
	 * 
	 * @param title
	 */
	public T setTitle(String title);

	/**
	 * Set the styles
	 * 
	 * @param styles
	 */
	public T setStyles(String styles);

	/**
	 * add the buttons
	 * 
	 * @param buttons
	 * @param vals
	 */
	public T addButtons(String buttons, String... vals);

	/**
	 * add the editor roles
	 * 
	 * @param role
	 * @param vals
	 */
	public T addEditorRoles(String role, String... vals);

	/**
	 * add the legal types
	 * 
	 * @param type
	 * @param vals
	 */
	public T addLegalTypes(String type, String... vals);

	/**
	 * Allow editing of field
	 */
	public T editField(String field);

	/**
	 * Allow editing of field, with max characters allowed
	 * 
	 * @param field
	 * @param maxChars
	 */
	public T editField(String field, int maxChars);

	/**
	 * Allow editing of asset
	 * 
	 * @param assetType
	 * @param assetId
	 * @param type
	 */
	public T editAsset(String assetType, String assetId, String type);

	/**
	 * Allow editing of asset
	 */
	public T editAsset(String assetType, Long assetId, String type);

	/**
	 * Allow editing of asset
	 */
	public T editAsset(AssetId assetId, String type);

	/**
	 * Allow editing of asset, with max characters allowed
	 * 
	 * @param assetType
	 * @param assetId
	 * @param type
	 * @param maxChars
	 */
	public T editAsset(String assetType, String assetId, String type, int maxChars);

	/**
	 * Allow editing of asset, with max characters allowed
	 * 
	 * @param assetType
	 * @param assetId
	 * @param type
	 * @param maxChars
	 */
	public T editAsset(String assetType, Long assetId, String type, int maxChars);

	/**
	 * Allow editing of asset, with max characters allowed
	 * 
	 * @param assetId
	 * @param type
	 * @param maxChars
	 */
	public T editAsset(AssetId assetId, String type, int maxChars);

	/**
	 * Set the slotname
	 * 
	 * @param slotname
	 */
	public T setSlotname(String slotname);

	/**
	 * Set the variant
	 * 
	 * @param variant
	 */
	public T setVariant(String variant);

	/**
	 * Set the context of what tab to invoke from
	 * 
	 * @param context
	 */
	public T forContext(String context);

}
