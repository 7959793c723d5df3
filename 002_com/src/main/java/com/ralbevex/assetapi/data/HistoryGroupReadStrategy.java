/*
 * Reads history group assets (visitor history definitions): every attribute of the type definition is read from the asset's own columns by
 * the basic strategy.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Read strategy for history group assets (visitor history definitions).
 */
final class HistoryGroupReadStrategy extends BasicAssetDataReadStrategy {

	HistoryGroupReadStrategy(ICS ics) {
		super(ics);
	}
}
