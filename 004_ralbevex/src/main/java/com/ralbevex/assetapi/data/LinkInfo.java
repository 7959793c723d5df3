package com.ralbevex.assetapi.data;

import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Interface for storing data that constructs a link to assets.
 *
 * @param <T> type
 *
 */
@Exported
public interface LinkInfo<T extends LinkInfo> {


	/**
	 * Sets the assetId
	 * @param assetId the assetid of the asset that will be the context for the Link
	 *
	 * @return self reference
	 */
	T forAsset(AssetId assetId);


	/**
	 * Sets the asset type.
	 *
	 * @param type of the asset
	 *
	 * @return self reference
	 */
	T forType(String type);

	/**
	 * Sets the asset type and subtype.
	 *
	 * @param type of the asset
	 * @param subtype the subtype of the asset
	 *
	 * @return self reference
	 * @see #forType(String)
	 *
	 */
	T forType(String type,String subtype);

	/**
	 * Specifies the name of template used for the link.
	 *
	 * @param template name of template
	 *
	 * @return self reference
	 */
	T useTemplate(String template);

	/**
	 * Sets additional parameters to place within link query string.
	 *
	 * @param params additional parameters and their values
	 * @return self reference
	 */
	T parameters(Map<String, String> params);

	/**
	 * Sets the execution device for the page or the element that is being called.
	 * @param device device name
	 * @return self reference
	 */
	T forDevice(String device);

	/**
	 * Override the webroot for the Link.
	 * @param webroot the asset webroot
	 * @return self reference
	 */
	T useWebroot(String webroot);

	/**
	 * Sets the name of site responsible to serve the page/pagelet
	 * requested.
	 *
	 * @param site the name of site responsible to serve the page/pagelet
	 *            requested
	 * @return self reference
	 */
	T forSite(String site);

	/**
	 * @return assetid
	 */
	AssetId getAssetId();

	/**
	 * @return type
	 */
	String getType();

	/**
	 * @return subtype
	 */
	String getSubtype();

	/**
	 * @return the name of template for assembled page content
	 */
	String getTemplate();

	/**
	 *
	 * @return the additional query parameters to be added to link
	 */
	Map<String, String> getParameters();

	/**
	 * @return device for page/pagelet assembler
	 */
	String getDevice();

	/**
	 * @return site name
	 */
	String getSite();

    /**
     * @return the webroot name that's to be used in the link.
     */
    String getWebroot();

}
