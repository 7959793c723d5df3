/*
 * Reads proxy assets, which stand for content kept outside the content server: every attribute of the type definition is read from the asset's own columns by
 * the basic strategy.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Read strategy for proxy assets.
 */
final class ProxyReadStrategy extends BasicAssetDataReadStrategy {

	ProxyReadStrategy(ICS ics) {
		super(ics);
	}
}
