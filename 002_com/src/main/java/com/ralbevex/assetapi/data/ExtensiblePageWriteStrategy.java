/*
 * Writes page assets: the basic strategy sets every attribute of the type definition on the asset
 * and saves it.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Write strategy for page assets.
 */
final class ExtensiblePageWriteStrategy extends BasicAssetDataWriteStrategy {

	ExtensiblePageWriteStrategy(ICS ics) {
		super(ics);
	}
}
