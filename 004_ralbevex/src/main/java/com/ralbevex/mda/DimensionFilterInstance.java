package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * A filter that chooses, among assets related through dimensions, those that best match a list
 * of desired dimensions.
 *
 * @see DimensionSetInstance
 * @see DimensionableAssetManager
 */
@Exported
public interface DimensionFilterInstance {

	/**
	 * Prepares the filter for the given dimension set.
	 *
	 * @param set
	 *            the dimension set the filter belongs to
	 */
	void init(DimensionSetInstance set);

	/**
	 * Sets the dimensions wanted, in order of preference.
	 *
	 * @param desiredDimensions
	 *            the preferred dimensions
	 */
	void setDimensonPreference(List<Dimension> desiredDimensions);

	/**
	 * Filters the given asset ids.
	 *
	 * @param assets
	 *            ids of the assets to filter
	 * @return the ids that pass the filter
	 */
	Collection<AssetId> filterAssets(Collection<AssetId> assets);

	/**
	 * Filters the given loaded assets.
	 *
	 * @param assets
	 *            the assets to filter
	 * @return the assets that pass the filter
	 */
	Iterator<DimensionableAssetInstance> filterAssets(Iterator<DimensionableAssetInstance> assets);
}
