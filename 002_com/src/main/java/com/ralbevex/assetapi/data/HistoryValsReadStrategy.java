/*
 * Reads history attribute assets: every attribute of the type definition is read from the asset's own columns by
 * the basic strategy.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Read strategy for history attribute assets.
 */
final class HistoryValsReadStrategy extends BasicAssetDataReadStrategy {

	HistoryValsReadStrategy(ICS ics) {
		super(ics);
	}
}
