/*
 * Writes promotion assets: the basic strategy sets every attribute of the type definition on the asset
 * and saves it.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Write strategy for promotion assets.
 */
final class PromotionWriteStrategy extends BasicAssetDataWriteStrategy {

	PromotionWriteStrategy(ICS ics) {
		super(ics);
	}
}
