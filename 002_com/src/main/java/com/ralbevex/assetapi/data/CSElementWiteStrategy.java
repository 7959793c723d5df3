/*
 * Writes CSElement assets: the basic strategy sets every attribute of the type definition on the asset
 * and saves it.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Write strategy for CSElement assets.
 */
final class CSElementWiteStrategy extends BasicAssetDataWriteStrategy {

	CSElementWiteStrategy(ICS ics) {
		super(ics);
	}
}
