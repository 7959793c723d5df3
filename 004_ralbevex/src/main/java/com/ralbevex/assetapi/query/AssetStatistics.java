/*
 * A single logged action on an asset: which AssetStatisticsAction, which asset, who acted and
 * when, plus comments, assignee, site and a string property map. AssetStatisticsSearcher returns
 * these from getAssetStatics and getAssetsStatics.
 */
package com.ralbevex.assetapi.query;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Date;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * setProperties is the only mutator; every other value is read-only through this interface.
 */
@Exported
public interface AssetStatistics {
	/**
	 * Get the action performed on the asset
	 *
	 * @return the action performed on the asset
	 */
	AssetStatisticsAction getAction();

	/**
	 * Get the asset acted upon
	 *
	 */
	AssetId getAsset();

	/**
	 * Get the editor of the asset
	 *
	 * @return the assets editor
	 */
	String getEditor();

	/**
	 * Get the date of the edit
	 *
	 * @return the date of the edit
	 */
	Date getEditedDate();

	/**
	 * Get the comments
	 *
	 * @return the comments
	 */
	String getComments();

	/**
	 * Get the assignee
	 *
	 */
	String getAssignee();

	/**
	 * Get the site
	 *
	 */
	String getSite();

	/**
	 * Get the properties
	 *
	 */
	Map<String, String> getProperties();

	/**
	 * Set the properties
	 *
	 */
	void setProperties(Map<String, String> properties);

}
