/*
 * Reads CSElement assets: every attribute of the type definition is read from the asset's own columns by
 * the basic strategy.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Read strategy for CSElement assets.
 */
final class CSElementReadStrategy extends BasicAssetDataReadStrategy {

	CSElementReadStrategy(ICS ics) {
		super(ics);
	}
}
