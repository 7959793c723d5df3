/*
 * Reads history field assets: every attribute of the type definition is read from the asset's own columns by
 * the basic strategy.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Read strategy for history field assets.
 */
final class HFieldsReadStrategy extends BasicAssetDataReadStrategy {

	HFieldsReadStrategy(ICS ics) {
		super(ics);
	}
}
