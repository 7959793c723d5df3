/*
 * Writes history field assets: the basic strategy sets every attribute of the type definition on the asset
 * and saves it.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Write strategy for history field assets.
 */
final class HFieldsWriteStrategy extends BasicAssetDataWriteStrategy {

	HFieldsWriteStrategy(ICS ics) {
		super(ics);
	}
}
