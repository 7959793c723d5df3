package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Provides access to segmentation framework
 * this manager is used to get logged in visitor
 * segments
 */
@Exported
public interface EngageManager {

    /**
     * Returns the Visitor Context which holds a visitor's historical information
     *
     * @return Visitor Context {@link VisitorContext}
     */
    VisitorContext getVisitorContext() throws AssetAccessException;


    /**
     * Returns the Visitor Context which holds a visitor's historical information
     * matching to the tracking id passed in
     *
     * @param trackingId tracking id
     * @return Visitor Context {@link VisitorContext}
     */
    VisitorContext getVisitorContext(String trackingId) throws AssetAccessException;

    //Segmentation
    /**
     * Returns list of the segment Ids that the current visitor belongs to
     *
     * @param ctx {@link VisitorContext} for the current page and visitor
     * @return Returns list of the segment that the current visitor belongs to
     */
    List<AssetId> getSegmentIdsFor(VisitorContext ctx) throws AssetAccessException;


    /**
     * Returns list of the segment names that the current visitor belongs to
     *
     * @param ctx {@link VisitorContext} for visitor for which the segements information need to be returned
     * @return Returns list of the segment that the current visitor belongs to
     */
    List<String> getSegmentsFor(VisitorContext ctx) throws AssetAccessException;

    /**
     * Sets the visitor with the segment id specified based on the {@link VisitorContext}.
     *
     * @param ctx         {@link VisitorContext} for the current page and visitor which could belong to multiple segments along  with other history.
     * @param segmentName name of the segment for this visitor
     */
    void setSegmentsFor(VisitorContext ctx, String segmentName) throws AssetAccessException;


    /**
     * Sets the segments information and the history for the visitor based on the {@link VisitorContext}.  The visitor and the context needs to be set for this method to have an effect.
     *
     * @param ctx          {@link VisitorContext} for the current page and visitor which could belong to multiple segments along with other history.
     * @param segmentNames list of segements names for this visitor
     */
    void setSegmentsFor(VisitorContext ctx, List<String> segmentNames) throws AssetAccessException;

    //Recommendation
    /**
     * Get the asset ids recommended under a given segment for the given source assetid.  this method multiple recommended assetids based on the flags set in the logic of the recommended asset ids.
     * These can correspond to up sell, cross sell etc.
     *
     * @param ctx          {@link VisitorContext} for the current page and visitor which could belong to multiple segments along  with other history.
     * @param operation    operation name which needs to be run corresponding to which the recommendations need to generated
     * @param limit        limit on the number of items that need to be returned
     * @param recommendent the asset id for which the recommendation need to be found
     * @return list of {@link RecommendedAssetId} with scores.
     */
    List<RecommendedAssetId> getRecommendedAssets(VisitorContext ctx, String operation, int limit, List<AssetId> recommendent) throws AssetAccessException;

    /**
     * Returns the effective rating for the given asset id in the provided visitor context.
     *
     * @param ctx          the visitor context
     * @param recommendent to which the rating need to be found
     * @param bfForTrace   the buffer to return for tracing. This will have provide details of how the rating was computed.
     * @return
     */
    int getEffectiveRating(VisitorContext ctx, AssetId recommendent, StringBuilder bfForTrace) throws AssetAccessException;

}
