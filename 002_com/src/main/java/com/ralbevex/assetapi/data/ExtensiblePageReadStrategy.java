/*
 * Reads page assets: every attribute of the type definition is read from the asset's own columns by
 * the basic strategy.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Read strategy for page assets.
 */
final class ExtensiblePageReadStrategy extends BasicAssetDataReadStrategy {

	ExtensiblePageReadStrategy(ICS ics) {
		super(ics);
	}
}
