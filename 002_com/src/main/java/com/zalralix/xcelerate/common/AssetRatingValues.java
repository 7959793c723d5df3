/*
 * The segment ratings of an asset: for each segment (by name), the rating the asset has for
 * visitors in the segment and the rating for visitors outside it. The default rating is kept
 * under the segment name DEFAULTRATING, with no outside rating.
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Segment ratings of an asset.
 */
public class AssetRatingValues {

    private final List<AssetRating> ratings = new ArrayList<AssetRating>();

    /** Adds a rating. */
    public void addRating(AssetRating rating) {
        ratings.add(rating);
    }

    /** The ratings in the order they were added. */
    public Collection<AssetRating> getRatings() {
        return ratings;
    }

    /**
     * The ratings of one segment.
     */
    public class AssetRating {

        private final String segId;
        private final String inRating;
        private final String outRating;

        public AssetRating(String segId, String inRating, String outRating) {
            this.segId = segId;
            this.inRating = inRating;
            this.outRating = outRating;
        }

        /** The segment's name. */
        public String getSegId() {
            return segId;
        }

        /** The rating for visitors in the segment. */
        public String getInRating() {
            return inRating;
        }

        /** The rating for visitors outside the segment, or null. */
        public String getOutRating() {
            return outRating;
        }
    }
}
