/*
 * Extends AssetId with an int revision number.
 */
package com.ralbevex.assetapi.data;

public interface RevisionAssetId extends AssetId{
	int getRevision();
}
