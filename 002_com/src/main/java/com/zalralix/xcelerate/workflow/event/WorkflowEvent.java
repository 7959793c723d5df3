/*
 * Declares an event that carries an AssetId and a String-keyed property map, both settable, and
 * re-declares the property accessors inherited from Event.
 */
package com.zalralix.xcelerate.workflow.event;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.Event;

import java.util.Map;

public interface WorkflowEvent extends Event {
	/**
	 * @return the assetId
	 */
	AssetId getAssetId();

	/**
	 * @param assetId
	 *            the assetId to set
	 */
	void setAssetId(AssetId assetId);

	@Override
	Map<String, Object> getProperties();

	void setProperties(final Map<String, Object> properties);

}
