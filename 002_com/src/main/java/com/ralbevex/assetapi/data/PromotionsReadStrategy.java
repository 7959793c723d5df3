/*
 * Reads promotion assets: every attribute of the type definition is read from the asset's own columns by
 * the basic strategy.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Read strategy for promotion assets.
 */
final class PromotionsReadStrategy extends BasicAssetDataReadStrategy {

	PromotionsReadStrategy(ICS ics) {
		super(ics);
	}
}
