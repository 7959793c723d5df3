/*
 * Writes flex assets and flex parents: the basic strategy sets every attribute of the type definition on the asset
 * and saves it.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Write strategy for flex assets and flex parents.
 */
final class FlexAssetDataWriteStrategy extends BasicAssetDataWriteStrategy {

	FlexAssetDataWriteStrategy(ICS ics) {
		super(ics);
	}
}
