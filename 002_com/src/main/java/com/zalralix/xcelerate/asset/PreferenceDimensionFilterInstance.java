/*
 * The dimension filter of a dimension set: of the assets given, it keeps those that have one of
 * the desired dimensions the set enables, ordered by the preference (the assets of the first
 * desired dimension first), each asset once.
 */
package com.zalralix.xcelerate.asset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionableAssetInstance;

public class PreferenceDimensionFilterInstance extends AbstractDimensionFilterInstance {

	public Iterator<DimensionableAssetInstance> filterAssets(Iterator<DimensionableAssetInstance> assets) {
		List<DimensionableAssetInstance> all = new ArrayList<DimensionableAssetInstance>();
		while (assets.hasNext())
			all.add(assets.next());
		List<DimensionableAssetInstance> kept = new ArrayList<DimensionableAssetInstance>();
		for (Dimension desired : desiredDimensions) {
			if (enabledDimensions != null && !collectionContains(enabledDimensions, desired))
				continue;
			for (DimensionableAssetInstance asset : all) {
				if (asset.getDimensions() != null && collectionContains(asset.getDimensions(), desired)
						&& !collectionContains(kept, asset))
					kept.add(asset);
			}
		}
		return kept.iterator();
	}
}
