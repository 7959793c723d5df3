package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Collection;

import oracle.javatools.annotations.Exported;

/**
 * A dimension set: the dimensions enabled for a site and the filter that picks among the
 * dimensioned relatives of an asset.
 *
 * @see DimensionFilterInstance
 */
@Exported
public interface DimensionSetInstance {

	/**
	 * @return the id of this dimension set asset
	 */
	AssetId getId();

	/**
	 * @return the dimensions enabled in this set
	 */
	Collection<Dimension> getEnabledDimensions();

	/**
	 * Replaces the dimensions enabled in this set.
	 *
	 * @param dimensions
	 *            the enabled dimensions
	 */
	void setEnabledDimensions(Collection<Dimension> dimensions);

	/**
	 * @return the filter of this set, initialized with this set
	 */
	DimensionFilterInstance getFilter();
}
