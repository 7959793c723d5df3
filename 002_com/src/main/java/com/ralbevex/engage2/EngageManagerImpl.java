/*
 * The asset API's engage manager over one ICS. Visitor contexts read and write the visitor data
 * of a visitor id (the current visitor of the session, or a given tracking id). Segments and
 * recommendations come from the commerce context of the request, worked for the visitor of the
 * context given: that visitor is made the current visitor first. The effective rating of an asset
 * is read from the rating table of its type (the type's name plus "_Rating").
 */
package com.ralbevex.engage2;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.EngageManager;
import com.ralbevex.assetapi.data.RecommendedAssetId;
import com.ralbevex.assetapi.data.VisitorContext;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.CommerceContextFactory;
import com.zalralix.gator.interfaces.ICommerceContext;
import com.zalralix.gator.interfaces.VisitorDataManagerFactory;
import com.zalralix.visitor.interfaces.VisitorDataFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.RecommendedAssetIdImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Engage manager of the asset API.
 */
public class EngageManagerImpl implements EngageManager {

    /**
     * A rating-table row whose cs_segment holds this marker carries the asset's default rating in
     * cs_inrating, not the rating of a segment.
     */
    private static final String DEFAULT_RATING = "DEFAULTRATING";
    /**
     * Passed as the confidence argument of every getRecommendations call.
     */
    private static final int DEFAULT_CONFIDENCE = 50;

    private final ICS ics;

    public EngageManagerImpl(ICS ics) {
        this.ics = ics;
    }

    public VisitorContext getVisitorContext() throws AssetAccessException {
        // The visitor id is read from the session when the context is created, so the context
        // keeps that visitor even if the current visitor changes later.
        return new VisitorContextImpl(ics, VisitorDataFactory.getCurrentVisitorID(ics));
    }

    public VisitorContext getVisitorContext(String trackingId) throws AssetAccessException {
        return new VisitorContextImpl(ics, trackingId);
    }

    /** The commerce context of the request, with the visitor of ctx as the current visitor. */
    private ICommerceContext commerceContextFor(VisitorContext ctx) throws AssetAccessException, AssetException {
        // A null id, or the id of the current visitor, keeps the commerce context as it is.
        String visitorId = ctx.getAttribute(VisitorContext.VISITOR_ID);
        if (visitorId != null && !visitorId.equals(VisitorDataFactory.getCurrentVisitorID(ics))) {
            // For another visitor, the old context is logged out and the commerce context and
            // visitor data manager kept in the ICS are cleared before the new visitor id is set.
            // The getCommerceContext call below then does not hand back the cached context of the
            // former visitor. The switch lasts for the rest of the session, so later calls see
            // this visitor as the current one.
            CommerceContextFactory.getCommerceContext(ics).logOut();
            ics.SetObj(CommerceContextFactory.ICS_OBJECT, null);
            ics.SetObj(VisitorDataManagerFactory.ICS_OBJECT, null);
            VisitorDataFactory.setCurrentVisitorID(ics, visitorId);
        }
        return CommerceContextFactory.getCommerceContext(ics);
    }

    public List<AssetId> getSegmentIdsFor(VisitorContext ctx) throws AssetAccessException {
        List<AssetId> ret = new ArrayList<AssetId>();
        try {
            ICommerceContext icc = commerceContextFor(ctx);
            // Effective segments are set up again on each call before they are read.
            icc.setupEffectiveSegments();
            IList segments = icc.getEffectiveSegments();
            if (segments != null && segments.hasData()) {
                // IList rows are numbered from 1, and moveTo selects the row that getValue reads.
                for (int i = 1; i <= segments.numRows(); i++) {
                    segments.moveTo(i);
                    // Every id gets the type "Segments". A non-numeric assetid makes parseLong
                    // throw a NumberFormatException, which is not caught here.
                    ret.add(new AssetIdImpl("Segments", Long.parseLong(segments.getValue("assetid"))));
                }
            }
        } catch (AssetException e) {
            throw new AssetAccessException(e);
        } catch (NoSuchFieldException e) {
            throw new AssetAccessException(e);
        }
        return ret;
    }

    public List<String> getSegmentsFor(VisitorContext ctx) throws AssetAccessException {
        List<String> ret = new ArrayList<String>();
        // The statement is built once and run with a new parameter for each segment id, so there
        // is one query per segment. An id with no row is skipped, so the result can be shorter
        // than the id list.
        PreparedStmt stmt = new PreparedStmt("SELECT name FROM Segments WHERE id=?", Arrays.asList("Segments"));
        stmt.setElement(0, "Segments", "id");
        for (AssetId id : getSegmentIdsFor(ctx)) {
            StatementParam param = stmt.newParam();
            param.setLong(0, id.getId());
            IList row = ics.SQL(stmt, param, true);
            try {
                if (row != null && row.hasData()) {
                    ret.add(row.getValue("name"));
                }
            } catch (NoSuchFieldException e) {
                throw new AssetAccessException(e);
            }
        }
        return ret;
    }

    public void setSegmentsFor(VisitorContext ctx, String segmentName) throws AssetAccessException {
        try {
            commerceContextFor(ctx).setupEffectiveSegmentNames(segmentName);
        } catch (AssetException e) {
            throw new AssetAccessException(e);
        }
    }

    /**
     * The names are joined with commas, e.g. ["Gold", "New"] becomes "Gold,New". An empty list
     * passes "" on.
     */
    public void setSegmentsFor(VisitorContext ctx, List<String> segmentNames) throws AssetAccessException {
        StringBuilder names = new StringBuilder();
        for (String name : segmentNames) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(name);
        }
        setSegmentsFor(ctx, names.toString());
    }

    public List<RecommendedAssetId> getRecommendedAssets(VisitorContext ctx, String operation, int limit,
            List<AssetId> recommendent) throws AssetAccessException {
        List<RecommendedAssetId> ret = new ArrayList<RecommendedAssetId>();
        try {
            ICommerceContext icc = commerceContextFor(ctx);
            // Segments and promotions are set up only when the context has no effective segments
            // yet. A context that already has them is used as it is.
            if (icc.getEffectiveSegments() == null) {
                icc.setupEffectiveSegments();
                icc.setupEffectivePromotions();
            }
            // With no recommendent assets, null is passed as the input.
            DoubleStringList input = null;
            if (recommendent != null && !recommendent.isEmpty()) {
                // DoubleStringList rows are set from 0 here, unlike the IList rows read from 1
                // below.
                input = new DoubleStringList(recommendent.size(), "assettype", "assetid");
                for (int i = 0; i < recommendent.size(); i++) {
                    input.setRow(i, recommendent.get(i).getType(), Long.toString(recommendent.get(i).getId()));
                }
            }
            IList items = icc.getRecommendations(operation, input, DEFAULT_CONFIDENCE, limit, null, false, 0, null, null);
            if (items != null && items.hasData()) {
                for (int i = 1; i <= items.numRows(); i++) {
                    items.moveTo(i);
                    String confidence = items.getValue("confidence");
                    String rating = items.getValue("rating");
                    // A missing confidence counts as 0. The value is multiplied by 100 and
                    // truncated to an int, e.g. "0.756" gives 75.6 and then 75.
                    float confidenceValue = Utilities.goodString(confidence) ? Float.parseFloat(confidence) : 0f;
                    int ratingValue = Utilities.goodString(rating) ? Integer.parseInt(rating) : 0;
                    ret.add(new RecommendedAssetIdImpl(items.getValue("assettype"), Long.parseLong(items.getValue("assetid")),
                            (int) (confidenceValue * 100), ratingValue, operation));
                }
            }
        } catch (AssetException e) {
            throw new AssetAccessException(e);
        } catch (NoSuchFieldException e) {
            throw new AssetAccessException(e);
        }
        return ret;
    }

    /**
     * The mean of the asset's ratings for the segments of the visitor (the in rating of a segment
     * the visitor is in, the out rating of one the visitor is not in); the default rating of the
     * asset when none of its segment ratings applies, and 0 when it has none.
     */
    public int getEffectiveRating(VisitorContext ctx, AssetId recommendent, StringBuilder bfForTrace)
            throws AssetAccessException {
        // This goes through commerceContextFor, so it may also make ctx's visitor the current
        // visitor.
        List<String> segments = getSegmentsFor(ctx);
        // The table name comes from the asset type, e.g. type "Product" reads "Product_Rating".
        String table = recommendent.getType() + "_Rating";
        PreparedStmt stmt = new PreparedStmt("SELECT cs_segment, cs_inrating, cs_outrating FROM " + table
                + " WHERE cs_ownerid=?", Arrays.asList(table));
        stmt.setElement(0, table, "cs_ownerid");
        StatementParam param = stmt.newParam();
        param.setLong(0, recommendent.getId());
        IList ratings = ics.SQL(stmt, param, true);

        String defaultRating = null;
        int sum = 0;
        int count = 0;
        try {
            if (ratings != null && ratings.hasData()) {
                for (int i = 1; i <= ratings.numRows(); i++) {
                    ratings.moveTo(i);
                    String segment = ratings.getValue("cs_segment");
                    // The default row does not count towards the mean. If there are several
                    // default rows, the last one read wins.
                    if (DEFAULT_RATING.equals(segment)) {
                        defaultRating = ratings.getValue("cs_inrating");
                        continue;
                    }
                    // A segment counts as "in" when its name is among the visitor's segment names.
                    // In that case its in rating is used, otherwise its out rating.
                    boolean in = segments.contains(segment);
                    String rating = ratings.getValue(in ? "cs_inrating" : "cs_outrating");
                    // A blank rating is neither added nor counted.
                    if (Utilities.goodString(rating)) {
                        sum += Integer.parseInt(rating.trim());
                        count++;
                        trace(bfForTrace, (in ? "in segment " : "not in segment ") + segment + ": " + rating);
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            throw new AssetAccessException(e);
        }
        if (count > 0) {
            trace(bfForTrace, "effective rating: mean of " + count + " = " + (sum / count));
            // Integer division truncates, e.g. ratings 3 and 4 give a sum of 7, a count of 2 and a
            // result of 3.
            return sum / count;
        }
        // The default is used only when no segment rating was counted.
        if (Utilities.goodString(defaultRating)) {
            trace(bfForTrace, "default rating: " + defaultRating);
            return Integer.parseInt(defaultRating.trim());
        }
        trace(bfForTrace, "no rating for " + recommendent.getType() + ":" + recommendent.getId());
        return 0;
    }

    /**
     * With a null buffer nothing is traced.
     */
    private static void trace(StringBuilder bf, String line) {
        if (bf != null) {
            bf.append(line).append('\n');
        }
    }
}
