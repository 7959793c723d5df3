/*
 * Writes history group assets: the basic strategy sets every attribute of the type definition on the asset
 * and saves it.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Write strategy for history group assets.
 */
final class HistoryGroupWriteStrategy extends BasicAssetDataWriteStrategy {

	HistoryGroupWriteStrategy(ICS ics) {
		super(ics);
	}
}
