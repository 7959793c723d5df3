/*
 * The commerce context of a request (the default class of mwb.commercecontextclass): the effective
 * segments of the current visitor and the recommendations worked for them. A segment is effective
 * when its rating rule set, fired in a rule context holding the visitor's data (VisitorData) and
 * the ICS (ICSObject), asserts an object; segments may instead be named (setupEffectiveSegmentNames).
 * A recommendation (AdvCols asset) answers its manual recommendations of the buckets of the
 * effective segments and of the default bucket, by falling confidence, each with its rating: the
 * mean of its <type>_Rating rows for the segments (in rating when effective, out rating when not),
 * else its default rating.
 */
package com.zalralix.gator.commercecontext;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.gator.interfaces.ICommerceContext;
import com.zalralix.gator.relationships.RelationshipInstance;
import com.zalralix.gator.segments.SegmentManager;
import com.zalralix.rules.interfaces.IOMContext;
import com.zalralix.rules.interfaces.IOMRuleSet;
import com.zalralix.rules.interfaces.OMContextFactory;
import com.zalralix.visitor.interfaces.RuleManagerFactory;
import com.zalralix.visitor.interfaces.VisitorDataFactory;
import com.zalralix.visitor.ruleobjects.ICSObject;
import com.zalralix.visitor.ruleobjects.VisitorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommerceContext implements ICommerceContext
{
    private static final String SEGMENTS = "Segments";
    private static final String RECOMMENDATIONS = "AdvCols";
    private static final String DEFAULT_RATING = "Default";

    private final ICS ics;

    /** Effective segments, id to name; null until set up. */
    private Map<String, String> segments;

    public CommerceContext(ICS ics)
    {
        this.ics = ics;
    }

    /** Ends the current visitor: the next request of the session works for a new one. */
    public void logOut() throws AssetException
    {
        segments = null;
        VisitorDataFactory.clearCurrentVisitorID(ics);
    }

    public void setupEffectiveSegments() throws AssetException
    {
        SegmentManager sm = (SegmentManager) AssetTypeManagerFactory.getATM(ics).locateAssetManager(SEGMENTS);
        Map<String, String> found = new LinkedHashMap<String, String>();
        try
        {
            IQueryList rulesets = sm.getRulesetIDs(sm.getAllSegments());
            IList rows = rulesets.getResults();
            for (int i = 1; rows != null && i <= rows.numRows() && rows.moveTo(i); i++)
            {
                IOMRuleSet rs = RuleManagerFactory.getRuleManager(ics).getRulesetClass(rows.getValue("rulesetid"));
                if (rs != null && holds(rs))
                {
                    String id = rows.getValue("assetid");
                    found.put(id, name(id));
                }
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
        segments = found;
    }

    /** Fires the rule set against the visitor's data: true when it asserted an object. */
    private boolean holds(IOMRuleSet rs)
    {
        IOMContext context = OMContextFactory.make();
        context.addObject(new VisitorData(ics));
        context.addObject(new ICSObject(ics));
        int given = context.getAllObjects().length;
        context.addRuleSet(rs);
        context.fireRules();
        return context.getAllObjects().length > given;
    }

    private String name(String id) throws AssetException
    {
        IList row = query("SELECT name FROM " + SEGMENTS + " WHERE id=?", SEGMENTS, "id", Long.valueOf(id));
        try
        {
            return row != null && row.hasData() && row.moveTo(1) ? row.getValue("name") : null;
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }

    /** The named segments (comma-separated) become the effective ones; an unknown name is an error. */
    public void setupEffectiveSegmentNames(String segmentNames) throws AssetException
    {
        Map<String, String> named = new LinkedHashMap<String, String>();
        for (String n : segmentNames.split(","))
        {
            String name = n.trim();
            if (name.length() == 0)
                continue;
            String id = AssetTypeManagerFactory.getATM(ics).locateAssetManager(SEGMENTS).locate(name);
            if (id == null)
                throw new AssetException("No segment " + name);
            named.put(id, name);
        }
        segments = named;
    }

    /** The effective segments (assetid, name), or null when none were set up. */
    public IList getEffectiveSegments() throws AssetException
    {
        if (segments == null)
            return null;
        DoubleStringList list = new DoubleStringList(segments.size(), "assetid", "name");
        int i = 0;
        for (Map.Entry<String, String> e : segments.entrySet())
            list.setRow(i++, e.getKey(), e.getValue());
        return list;
    }

    public boolean isUserInSegmentName(String segmentName) throws AssetException
    {
        if (segments == null)
            setupEffectiveSegments();
        return segments.containsValue(segmentName);
    }

    /** Promotions are rated like recommendations; nothing is set up beyond the segments. */
    public void setupEffectivePromotions() throws AssetException
    {
        if (segments == null)
            setupEffectiveSegments();
    }

    public IList getRecommendations(String recommendationName, IList inputAssets, int defaultConfidence, int maxCount,
            String filter, boolean includePromotions, int startIndex, IList excludeAssets, String listName)
            throws AssetException
    {
        AssetManager am = (AssetManager) AssetTypeManagerFactory.getATM(ics).locateAssetManager(RECOMMENDATIONS);
        String id = am.locate(recommendationName);
        RelationshipInstance rel = id == null ? null : (RelationshipInstance) am.load(id, 0);
        if (rel == null)
            throw new AssetException("No recommendation " + recommendationName);
        if (segments == null)
            setupEffectiveSegments();
        List<String> buckets = new ArrayList<String>(segments.values());
        buckets.add("");
        List<String[]> rows = new ArrayList<String[]>();
        try
        {
            for (String bucket : buckets)
            {
                IList recs = rel.sortManualRecommendations(bucket);
                for (int i = 1; recs != null && i <= recs.numRows() && recs.moveTo(i); i++)
                {
                    String type = recs.getValue("assettype");
                    String asset = recs.getValue("assetid");
                    if (excluded(excludeAssets, type, asset))
                        continue;
                    String confidence = recs.getValue("confidence");
                    if (!Utilities.goodString(confidence))
                        confidence = Double.toString(defaultConfidence / 100.0);
                    rows.add(new String[] {type, asset, confidence, Integer.toString(rating(type, asset))});
                }
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
        rows.sort((a, b) -> Double.compare(Double.parseDouble(b[2]), Double.parseDouble(a[2])));
        int from = Math.min(Math.max(startIndex, 0), rows.size());
        int to = maxCount > 0 ? Math.min(rows.size(), from + maxCount) : rows.size();
        FourColumnStringList list = new FourColumnStringList(to - from, "assettype", "assetid", "confidence", "rating");
        for (int i = from; i < to; i++)
            list.setRow(i - from, rows.get(i)[0], rows.get(i)[1], rows.get(i)[2], rows.get(i)[3]);
        if (Utilities.goodString(listName))
            ics.RegisterList(listName, list);
        return list;
    }

    /** Revisions are not kept apart: the recommendation as it stands. */
    public IList getRecommendationsByRevision(String recommendationName, IList inputAssets, int defaultConfidence,
            int maxCount, String filter, boolean includePromotions, int startIndex, IList excludeAssets, String listName,
            String previewDate, Map revisions) throws AssetException
    {
        return getRecommendations(recommendationName, inputAssets, defaultConfidence, maxCount, filter,
                includePromotions, startIndex, excludeAssets, listName);
    }

    private static boolean excluded(IList exclude, String type, String id) throws NoSuchFieldException
    {
        for (int i = 1; exclude != null && i <= exclude.numRows() && exclude.moveTo(i); i++)
            if (type.equals(exclude.getValue("assettype")) && id.equals(exclude.getValue("assetid")))
                return true;
        return false;
    }

    /** The mean of the asset's segment ratings, else its default rating, else 0. */
    private int rating(String type, String id) throws AssetException, NoSuchFieldException
    {
        String table = type + "_Rating";
        IList ratings = query("SELECT cs_segment, cs_inrating, cs_outrating FROM " + table + " WHERE cs_ownerid=?",
                table, "cs_ownerid", Long.valueOf(id));
        String defaultRating = null;
        int sum = 0;
        int count = 0;
        for (int i = 1; ratings != null && ratings.hasData() && i <= ratings.numRows() && ratings.moveTo(i); i++)
        {
            String segment = ratings.getValue("cs_segment");
            if (DEFAULT_RATING.equals(segment))
            {
                defaultRating = ratings.getValue("cs_inrating");
                continue;
            }
            String r = ratings.getValue(segments.containsValue(segment) ? "cs_inrating" : "cs_outrating");
            if (Utilities.goodString(r))
            {
                sum += Integer.parseInt(r.trim());
                count++;
            }
        }
        if (count > 0)
            return sum / count;
        return Utilities.goodString(defaultRating) ? Integer.parseInt(defaultRating.trim()) : 0;
    }

    private IList query(String sql, String table, String column, Long value)
    {
        PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(table));
        stmt.setElement(0, table, column);
        StatementParam param = stmt.newParam();
        param.setLong(0, value.longValue());
        return ics.SQL(stmt, param, true);
    }
}
