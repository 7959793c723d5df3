/*
 * Writes history attribute assets: the basic strategy sets every attribute of the type definition on the asset
 * and saves it.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Write strategy for history attribute assets.
 */
final class HistoryValsWriteStrategy extends BasicAssetDataWriteStrategy {

	HistoryValsWriteStrategy(ICS ics) {
		super(ics);
	}
}
