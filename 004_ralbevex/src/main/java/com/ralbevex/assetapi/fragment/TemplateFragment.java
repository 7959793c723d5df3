/*
 * Configures a fragment that renders an asset through a template: the target asset, an optional
 * different template, the device, a Fragment.Style, the site, the invoking context and arguments.
 * Each setter returns the self type T, so calls chain, and EditableTemplateFragment builds on this
 * interface through the same bound.
 */
package com.ralbevex.assetapi.fragment;

import com.ralbevex.assetapi.data.AssetId;

import oracle.javatools.annotations.Exported;

/**
 * The asset can be named three ways: by type with a String id, by type with a Long id, or by
 * AssetId. Arguments go in as varargs per name, as one pair, or as a whole name-value string.
 */
@Exported
public interface TemplateFragment<T extends TemplateFragment<T>> extends Fragment {

	/**
	 * Set a specific asset to be invoked through its template.
	 * 
	 * @param assetType
	 * @param assetId
	 * @return this fragment
	 */
	public T forAsset(String assetType, String assetId);

	/**
	 * Set a specific asset to be invoked through its template.
	 * 
	 * @param assetType
	 * @param assetId
	 */
	public T forAsset(String assetType, Long assetId);

	/**
	 * Set an assetId
	 * 
	 * @param assetId
	 */
	public T forAsset(AssetId assetId);

	/**
	 * Set a different template to be invoked on the target
	 * 
	 * @param template
	 */
	public T useTemplate(String template);

	/**
	 * Set the device call argument
	 * 
	 * @param device
	 */
	public T useDevice(String device);

	/**
	 * Set whether the fragment resolves a device
	 * 
	 * @param resolve
	 */
	public T resolveDevice(boolean resolve);

	/**
	 * Set the style to be used
	 * 
	 * @param style
	 */
	public T useStyle(final Fragment.Style style);

	/**
	 * Add arguments to a target
	 * 
	 * @param name
	 * @param vals
	 */
	public T useArguments(String name, String... vals);

	/**
	 * Set the arguments as a string of name value pairs
	 * 
	 * @param arguments
	 */
	public T setArguments(String arguments);

	/**
	 * Set the site to which this target belongs.
	 * 
	 * @param site
	 */
	public T inSite(String site);

	/**
	 * Set the context name to invoke
	 * 
	 * @param context
	 */
	public T invokeFrom(String context);

	/**
	 * Add an argument to a target.
	 * 
	 * @param name
	 * @param value
	 */
	public T addArgument(String name, String value);

}
