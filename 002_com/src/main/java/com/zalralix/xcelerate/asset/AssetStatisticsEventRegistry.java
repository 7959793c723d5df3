/*
 * Registry persisted in FW_AssetStatisticsEventReg that keeps AssetStatisticsEventListner
 * implementations by class name; all behaviour comes from NameBasedPersistentListenerRegistry.
 */
package com.zalralix.xcelerate.asset;

import com.zalralix.basic.event.AssetStatisticsEventListner;
import com.zalralix.basic.event.NameBasedPersistentListenerRegistry;

 /**
 * AssetStatisticsEventRegistry is a NameBasedPersistentListenerRegistry that
 * keeps a list of Java classnames of implementations of the
 * {@link AssetStatisticsEventListner} interface.
 * 
 * @see  AssetStatisticsEventListner
 */

public class AssetStatisticsEventRegistry extends
		NameBasedPersistentListenerRegistry<AssetStatisticsEventListner> {

	private static final String storageTable = "FW_AssetStatisticsEventReg";

	/**
	 * Passes the storage table and the listener interface to the base registry.
	 */
	public AssetStatisticsEventRegistry() {
		super(storageTable, AssetStatisticsEventListner.class);
	}

}
