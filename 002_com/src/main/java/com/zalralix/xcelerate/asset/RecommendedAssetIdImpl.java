/*
 * An asset id returned by a recommendation, with the rating, the confidence percentage and the
 * reason the recommendation gave it.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.data.RecommendedAssetId;

/**
 * Asset id of a recommended asset.
 */
public class RecommendedAssetIdImpl extends AssetIdImpl implements RecommendedAssetId {

    private static final long serialVersionUID = 1L;

    private final int confidencePercentage;
    private final int rating;
    private final String reason;

    public RecommendedAssetIdImpl(String type, long id, int confidencePercentage, int rating, String reason) {
        super(type, id);
        this.confidencePercentage = confidencePercentage;
        this.rating = rating;
        this.reason = reason;
    }

    public int getRating() {
        return rating;
    }

    public int getConfidencePercentage() {
        return confidencePercentage;
    }

    public String getReason() {
        return reason;
    }
}
