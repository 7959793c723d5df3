/*
 * Writes proxy assets: the basic strategy sets every attribute of the type definition on the asset
 * and saves it.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Write strategy for proxy assets.
 */
final class ProxyWriteStrategy extends BasicAssetDataWriteStrategy {

	ProxyWriteStrategy(ICS ics) {
		super(ics);
	}
}
