/*
 * Extends AssetId with a rating, a confidence percentage and a reason text.
 */
package com.ralbevex.assetapi.data;

import oracle.javatools.annotations.Exported;

@Exported
public interface RecommendedAssetId extends AssetId {

	public int getRating();

	public int getConfidencePercentage();

	public String getReason();
}
