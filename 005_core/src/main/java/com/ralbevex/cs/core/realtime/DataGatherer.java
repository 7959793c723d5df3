/*
 * First step of realtime publishing: collects the resources to publish to a target, grouped by a
 * GroupingStrategy.
 */
package com.ralbevex.cs.core.realtime;

import java.util.Set;

import com.ralbevex.assetapi.data.AssetId;

public interface DataGatherer {
	void setGroupingStrategy(GroupingStrategy st);

	GroupingStrategy getGroupingStrategy();

	ResourceGroupCollection execute(Object targetId, String assetIds) throws DataException;

	/** @return the assets of the publish */
	Set<AssetId> getPublishingAssetIds();
}
