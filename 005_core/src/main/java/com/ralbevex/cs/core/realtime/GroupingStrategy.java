/*
 * Decides which resources a publish of the given assets moves and how they are grouped.
 */
package com.ralbevex.cs.core.realtime;

public interface GroupingStrategy {
	void setContext(Context context);

	Context getContext();

	/**
	 * @param id the publish target
	 * @param ids the assets to publish
	 * @param shouldLimitResourceGroupSize whether large groups are split
	 */
	ResourceGroupCollection execute(Object id, String ids, boolean shouldLimitResourceGroupSize) throws DataException;
}
