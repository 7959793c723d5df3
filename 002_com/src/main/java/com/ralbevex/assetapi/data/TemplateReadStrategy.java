/*
 * Reads template assets: every attribute of the type definition is read from the asset's own columns by
 * the basic strategy.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

/**
 * Read strategy for template assets.
 */
final class TemplateReadStrategy extends BasicAssetDataReadStrategy {

	TemplateReadStrategy(ICS ics) {
		super(ics);
	}
}
