/*
 * The commerce context of the current visitor: the segments the visitor falls in, the promotions
 * that apply, and the recommendations made for the visitor. logOut forgets the visitor.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.util.Map;

public interface ICommerceContext
{
    void logOut() throws AssetException;

    /** Works out the segments of the visitor from the visitor's data. */
    void setupEffectiveSegments() throws AssetException;

    /** Takes the named segments (comma-separated) as the visitor's segments. */
    void setupEffectiveSegmentNames(String segmentNames) throws AssetException;

    /** The visitor's segments (column assetid), or null before they are set up. */
    IList getEffectiveSegments() throws AssetException;

    boolean isUserInSegmentName(String segmentName) throws AssetException;

    void setupEffectivePromotions() throws AssetException;

    /**
     * The items of the named recommendation (columns assettype, assetid, confidence, rating), at
     * most maxCount of them.
     */
    IList getRecommendations(String recommendationName, IList inputAssets, int defaultConfidence, int maxCount,
            String filter, boolean includePromotions, int startIndex, IList excludeAssets, String listName) throws AssetException;

    /** As getRecommendations, with the recommendation's assets as they were at the preview date. */
    IList getRecommendationsByRevision(String recommendationName, IList inputAssets, int defaultConfidence, int maxCount,
            String filter, boolean includePromotions, int startIndex, IList excludeAssets, String listName,
            String previewDate, Map revisions) throws AssetException;
}
