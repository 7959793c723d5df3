/*
 * Serves as one access point over a request context (ics) for reading asset data and type
 * definitions, raw column values, validity dates, locale relatives, links, segments and
 * recommendations. Most methods hand off to a manager built in the constructor, or fetched per
 * call from a factory with the same ics, so every call reads and writes that request's variables
 * and stored objects. The segment and recommendation methods share one sequence: log out and drop
 * the stored commerce context and visitor data manager, set a visitor alias, and copy matching
 * profile values into visitor scalar data. They then compute segments and, in a finally block, put
 * back the scalar values they replaced. Profile values reach those attributes through `${...}`
 * expressions evaluated with a static JEXL engine. The dimension methods check the preview
 * timeline to pick a revision or the current asset.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetExceptionEnum;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.query.AssetResultRow;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionException;
import com.ralbevex.mda.DimensionFilterInstance;
import com.ralbevex.mda.DimensionSetInstance;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.flexgroups.FlexGroupManager;
import com.zalralix.gator.interfaces.CommerceContextFactory;
import com.zalralix.gator.interfaces.ICommerceContext;
import com.zalralix.gator.interfaces.IRelationshipManager;
import com.zalralix.gator.interfaces.IScalarDatumManager;
import com.zalralix.gator.interfaces.ISegmentManager;
import com.zalralix.gator.interfaces.IVisitorDataManager;
import com.zalralix.gator.interfaces.VisitorDataManagerFactory;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.DimensionSetInstanceImpl;
import com.zalralix.xcelerate.asset.RecommendedAssetIdImpl;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.publish.EmbeddedLink;
import com.zalralix.xcelerate.publish.URLService;
import com.zalralix.xcelerate.site.Publication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.fatwire.integrations.svs.VisitorServiceHelper;
import oracle.javatools.annotations.Exported;
import oracle.wcsites.preview.PreviewUtils;

import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.jexl2.UnifiedJEXL;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance stays bound to the ics it was built with, and its three managers are created once
 * per instance. The log and the JEXL objects are static, so all instances share them.
 */
@Exported
public class AssetFacadeImpl implements AssetFacade {
    /**
     * The request context behind every lookup, query, variable and stored object used here.
     */
    private final ICS ics;
    /**
     * Used for reads, and by getRecommendations to decide whether recommendations are fetched by
     * revision and with which preview date.
     */
    private final AssetDataPreviewManagerImpl assetDataManager;
    private final AssetTypeDefManagerImpl assetTypeDefManager;
    /**
     * Supplies the dimensionable asset manager for relatives and the dimension manager for loading
     * a locale dimension.
     */
    private final DimensionSupportManagerFactory dimensionSupportManager;

    private static Log assetLog = LogFactory.getLog("oracle.wcsites.xcelerate.asset");

    private static JexlEngine jexlEngine = new JexlEngine();

    /**
     * Parses template strings such as `${p.age}` into expressions that evaluateProfileExpression
     * runs against a map context.
     */
    private static UnifiedJEXL jexlUnified = new UnifiedJEXL(jexlEngine);

    /**
     * Builds all three managers from the same ics, so they share its variables and session state.
     */
    public AssetFacadeImpl(ICS i) {
        ics = i;
        assetDataManager = new AssetDataPreviewManagerImpl(i);
        assetTypeDefManager = new AssetTypeDefManagerImpl(i);
        dimensionSupportManager = DimensionSupportManagerFactory.getInstance(ics);

    }

    public Iterable<AssetData> read(List<AssetId> assetIds, boolean immediateOnly) throws AssetAccessException {

        // The immediateOnly flag travels to the read as the ics variable immediateOnlyAttributes,
        // as "true" or "false". It is removed afterwards so later calls on this ics do not see it.
        ics.SetVar("immediateOnlyAttributes", immediateOnly ? "true" : "false");
        Iterable<AssetData> ret = assetDataManager.read(assetIds);
        ics.RemoveVar("immediateOnlyAttributes");

        return ret;
    }

    public AssetData read(AssetId assetId, List<String> attributes) throws AssetAccessException {

        return assetDataManager.readAttributes(assetId, attributes);

    }

    /**
     * Resolves the type definition from the asset's type and its subtype, then collects attribute
     * names in definition order with duplicates dropped. If no definition exists the list is
     * empty. If the lookup fails, the error is logged and whatever was gathered so far is
     * returned.
     */
    public List<String> getAllAttributes(AssetId id) {

        List<String> attributes = new ArrayList<String>();
        try {
            AssetTypeDef assetTypeDef = assetTypeDefManager.findByName(id.getType(), AssetUtil.getSubtype(ics, id));

            if (null != assetTypeDef) {
                List<AttributeDef> attributeDefs = assetTypeDef.getAttributeDefs();
                for (AttributeDef attributeDef : attributeDefs) {
                    if (!attributes.contains(attributeDef.getName())) {
                        attributes.add(attributeDef.getName());
                    }
                }
            }
        } catch (AssetAccessException e) {
            assetLog.error(e);
        }
        return attributes;
    }

    /**
     * Works like getAllAttributes, but collects association names from the same type definition.
     * Returns an empty list when the definition is missing or the lookup fails.
     */
    public List<String> getAllAssociations(AssetId id) {

        List<String> associations = new ArrayList<String>();
        try {
            AssetTypeDef assetTypeDef = assetTypeDefManager.findByName(id.getType(), AssetUtil.getSubtype(ics, id));

            if (null != assetTypeDef) {
                assetTypeDef.getAttributeDefs();
                List<AssetAssociationDef> associationDefs = assetTypeDef.getAssociations();
                for (AssetAssociationDef associationDef : associationDefs) {
                    if (!associations.contains(associationDef.getName())) {
                        associations.add(associationDef.getName());
                    }
                }

            }
        } catch (AssetAccessException e) {
            assetLog.error(e);
        }
        return associations;
    }

    public String getICSVar(String name) {
        return ics.GetVar(name);
    }

    /**
     * Returns the value of one column from the row of table assettype whose id matches. Returns
     * null when any argument is null, a name is not a plain identifier, the id is not numeric, no
     * row matches, or the query fails.
     */
    public String getField(String assettype, String id, String fieldName) {

        String ret = null;

        // table and column names are concatenated into the SQL, so only plain identifiers are accepted
        if (null != id && null != assettype && assettype.matches("\\w+") && null != fieldName
                && fieldName.matches("\\w+")) {
            try {
                // The second argument lists assettype as the table the statement reads.
                PreparedStmt stmt = new PreparedStmt("SELECT " + fieldName + " from " + assettype + " where id=?",
                        Arrays.asList(assettype));
                // Binds the single placeholder to column id of that table. The id is parsed as a
                // long, so a value such as "12a" throws NumberFormatException, which the catch
                // below logs, and null is returned.
                stmt.setElement(0, assettype, "id");
                StatementParam param = stmt.newParam();
                param.setLong(0, Long.parseLong(id));

                IList list = ics.SQL(stmt, param, true);

                if (null != list && list.hasData()) {
                    // IList rows are 1-based; only the first matching row is read.
                    list.moveTo(1);
                    ret = list.getValue(fieldName);
                }
            } catch (Exception e) {
                assetLog.error(e);
            }
        }

        return ret;

    }

    public String getSubtype(AssetId asset) throws AssetAccessException {
        return AssetUtil.getSubtype(ics, asset);
    }

    /**
     * Treats an asset as valid unless date falls outside its startdate/enddate columns. A null
     * date, an asset that is not found, or empty date strings all leave it valid. Because before
     * and after are strict, a date equal to either bound still counts as valid.
     */
    public boolean isValid(AssetId id, Date date) {

        boolean valid = true;

        if (null != date) {
            IList list = Asset.List(ics, id.getType(), Long.valueOf(id.getId()), null);

            if (null != list && list.hasData()) {
                list.moveTo(1);
                try {
                    String startDate = list.getValue("startdate");
                    String endDate = list.getValue("enddate");

                    if (null != startDate || null != endDate) {
                        // Each bound is checked on its own, so an asset with only an enddate is
                        // limited only at the end.
                        if (Utilities.goodString(startDate) && date.before(Util.parseJdbcDate(startDate))) {
                            valid = false;
                        }
                        if (Utilities.goodString(endDate) && date.after(Util.parseJdbcDate(endDate))) {
                            valid = false;
                        }
                    }
                } catch (NoSuchFieldException e) {
                    assetLog.error(e);
                }
            }
        }
        return valid;

    }

    public AssetId getRelative(AssetId asset, String locale) {
        return dimensionSupportManager.getDimensionableAssetManager().getRelative(asset, locale);
    }

    public String makeLink(LinkInfo linkInfo) throws AssetAccessException {
        // A new LinkFactoryImpl over the same ics is built for every call; none is kept.
        return new LinkFactoryImpl(ics).makeLink(linkInfo);
    }

    public String makeBlobLink(BlobLinkInfo linkInfo) throws AssetAccessException {
        return new LinkFactoryImpl(ics).makeBlobLink(linkInfo);
    }

    /**
     * Returns the Segments assets the visitor, as set up here, belongs to. Every failure is logged
     * and yields whatever was collected, often an empty list.
     */
    public List<AssetId> getSegments(String alias, String profileName, Map<String, Object> profile, String sitename) {
        List<AssetId> ret = new ArrayList<AssetId>();
        Map<String, String> scalarAttributesSet = new HashMap<String, String>();

        IVisitorDataManager vdm = null;

        try {
            // Logs out the current commerce context and clears the context and visitor data
            // manager stored on ics. This way the factory calls that follow do not return the
            // logged-out instances, and segments are worked out for the visitor configured below
            // rather than one left from earlier in the request.
            ICommerceContext icc = CommerceContextFactory.getCommerceContext(ics);
            icc.logOut();
            ics.SetObj("_COMMERCECONTEXT_", null);
            icc = CommerceContextFactory.getCommerceContext(ics);
            ics.SetObj("_VISITORDATAMANAGER_", null);

            vdm = VisitorDataManagerFactory.getVDM(ics);

            // A site name that does not resolve throws. The catch below logs it, so the caller
            // gets an empty list.
            Publication p = Publication.Load(ics, "name", sitename);
            if (null == p) {
                throw new AssetAccessException("publication " + sitename + " does not exist in Sites installation");
            }

            // A non-empty alias identifies a named visitor. Otherwise a freshly generated id gives
            // an anonymous visitor.
            if (Utilities.goodString(alias)) {
                vdm.setAlias("name", alias);
            } else {
                vdm.setAlias("id", ics.genID(true));
            }

            // Profile data is copied into visitor scalar attributes only when a profile name or a
            // profile map is supplied. The attributes it replaces are recorded in
            // scalarAttributesSet.
            if (Utilities.goodString(profileName) || profile != null && !profile.isEmpty()) {
                populateScalarDataFromProfile(vdm, profileName, profile, p.GetObjectId(), scalarAttributesSet);
            }

            icc.setupEffectiveSegments();
            // Each effective segment row yields a Segments id from its assetid column, with rows
            // visited from 1 to numRows.
            IList ilist = icc.getEffectiveSegments();

            if (ilist != null && ilist.hasData()) {
                for (int i = 1; i <= ilist.numRows(); i++) {
                    ilist.moveTo(i);
                    String id = ilist.getValue("assetid");
                    ret.add(new AssetIdImpl("Segments", Long.parseLong(id)));

                }
            }
        } catch (AssetAccessException e) {
            assetLog.error(e);
        } catch (AssetException e) {
            assetLog.error(e);
        } catch (NoSuchFieldException e) {
            assetLog.error(e);
        } finally {
            // Runs even after a failure. vdm is null if the failure came before it was obtained,
            // and restoreVisitorAttributes then does nothing.
            restoreVisitorAttributes(vdm, scalarAttributesSet);
        }
        return ret;
    }

    /**
     * Uses the same visitor setup as getSegments, but only tests the comma-separated segment names
     * given. It returns the ids of those the visitor is in.
     */
    public List<AssetId> retainSegments(String alias, String profileName, Map<String, Object> profile, String segments,
            String sitename) {
        List<AssetId> ret = new ArrayList<AssetId>();
        Map<String, String> scalarAttributesSet = new HashMap<String, String>();

        IVisitorDataManager vdm = null;

        try {
            ICommerceContext icc = CommerceContextFactory.getCommerceContext(ics);
            icc.logOut();
            ics.SetObj("_COMMERCECONTEXT_", null);
            icc = CommerceContextFactory.getCommerceContext(ics);
            ics.SetObj("_VISITORDATAMANAGER_", null);

            vdm = VisitorDataManagerFactory.getVDM(ics);

            Publication p = Publication.Load(ics, "name", sitename);
            if (null == p) {
                throw new AssetAccessException("publication " + sitename + " does not exist in Sites installation");
            }

            if (Utilities.goodString(alias)) {
                vdm.setAlias("name", alias);
            } else {
                vdm.setAlias("id", ics.genID(true));
            }

            if (Utilities.goodString(profileName) || profile != null && !profile.isEmpty()) {
                populateScalarDataFromProfile(vdm, profileName, profile, p.GetObjectId(), scalarAttributesSet);
            }

            // Names that do not resolve to a segment are dropped. The map is keyed by id, so
            // duplicates collapse, and since it is a HashMap the result order need not follow the
            // input order.
            Map<Long, String> segmentNames = _parseCSVSegmentNamesToMap(segments);

            for (Map.Entry<Long, String> entry : segmentNames.entrySet()) {
                Long segmentId = (Long) entry.getKey();
                String segmentName = (String) entry.getValue();
                if (icc.isUserInSegmentName(segmentName)) {
                    ret.add(new AssetIdImpl("Segments", segmentId.longValue()));
                }

            }
        } catch (AssetAccessException e) {
            assetLog.error(e);
        } catch (AssetException e) {
            assetLog.error(e);
        } catch (NoSuchFieldException e) {
            assetLog.error(e);
        } finally {
            restoreVisitorAttributes(vdm, scalarAttributesSet);
        }
        return ret;
    }

    /**
     * Returns the items of the named recommendation for a visitor, with confidence as a whole
     * percentage and an integer rating. The scalar attributes changed on the visitor are restored
     * before returning, and the pubid variable is removed.
     */
    public List<RecommendedAssetId> getRecommendations(String recommendationName, String visitorId, String profileName,
            Map<String, Object> profile, String segments, String sitename, boolean keepSegments) throws AssetAccessException {
        List<RecommendedAssetId> ret = new ArrayList<RecommendedAssetId>();
        Map<String, String> scalarAttributesSet = new HashMap<String, String>();

        IVisitorDataManager vdm = null;

        try {
            IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
            IRelationshipManager relationshipManager = (IRelationshipManager) atm.locateAssetManager("AdvCols");

            // The name must resolve through the AdvCols asset manager; otherwise the call fails,
            // as an asset that does not exist, before any visitor state changes.
            if (null == relationshipManager.locate(recommendationName)) {
                throw new AssetAccessException("Recommendation " + recommendationName + " does not exist in Sites.",
                        AssetExceptionEnum.ASSETNOTEXIST);
            }

            ICommerceContext icc = CommerceContextFactory.getCommerceContext(ics);
            // With keepSegments false, the visitor context is rebuilt as in getSegments. With it
            // true, the existing context is kept, and segments and promotions are set up only when
            // it has no effective segments yet.
            if (!keepSegments) {
                icc.logOut();
                ics.SetObj("_COMMERCECONTEXT_", null);
                icc = CommerceContextFactory.getCommerceContext(ics);
                ics.SetObj("_VISITORDATAMANAGER_", null);

                vdm = VisitorDataManagerFactory.getVDM(ics);

                Publication p = Publication.Load(ics, "name", sitename);
                if (null == p) {
                    throw new AssetAccessException("publication " + sitename + " does not exist in Sites installation");
                }

                // Explicit segment names replace evaluation by visitor and profile. In that case
                // no alias is set and no profile data is copied.
                if (Utilities.goodString(segments)) {
                    icc.setupEffectiveSegmentNames(segments);
                } else {
                    if (Utilities.goodString(visitorId)) {
                        vdm.setAlias("name", visitorId);
                    } else {
                        vdm.setAlias("id", ics.genID(true));
                    }

                    if (Utilities.goodString(profileName) || profile != null && !profile.isEmpty()) {
                        populateScalarDataFromProfile(vdm, profileName, profile, p.GetObjectId(), scalarAttributesSet);
                    }

                    icc.setupEffectiveSegments();
                    IList ilist = icc.getEffectiveSegments();

                    if (ilist != null && ilist.hasData()) {
                        for (int i = 1; i <= ilist.numRows(); i++) {
                            ilist.moveTo(i);
                            String id = ilist.getValue("assetid");
                            System.out.println(new AssetIdImpl("Segments", Long.parseLong(id)));
                        }
                    }
                }
                // The site id is placed in the ics variable pubid before promotions are set up,
                // and removed after the finally block.
                ics.SetVar("pubid", p.GetObjectId() + "");
                icc.setupEffectivePromotions();
            } else if (null == icc.getEffectiveSegments()) {
                icc.setupEffectiveSegments();
                icc.setupEffectivePromotions();
            }
            // maxcount comes from the ics variable of that name when present, and defaults to 500
            // otherwise. A non-numeric value throws NumberFormatException, which is not caught
            // here.
            int maxcount = Utilities.goodString(ics.GetVar("maxcount")) ? Integer.parseInt(ics.GetVar("maxcount"))
                    : 500;
            IList ilist = null;

            // When AdvCols is on the preview timeline, recommendations are fetched by revision as
            // of the preview date. Otherwise the plain lookup is used with the same limits.
            if (assetDataManager != null && !assetDataManager.isTimeline("AdvCols")) {
                ilist = icc.getRecommendations(recommendationName, null, 50, maxcount, null, false, 0, null, null);
            } else {
                ilist = icc.getRecommendationsByRevision(recommendationName, null, 50, maxcount, null, false, 0, null, null, assetDataManager.getPreviewDate(), new HashMap<>());
            }

            if (ilist != null && ilist.hasData()) {
                for (int i = 1; i <= ilist.numRows(); i++) {
                    ilist.moveTo(i);
                    String type = ilist.getValue("assettype");
                    String assetID = ilist.getValue("assetid");
                    String confidence = ilist.getValue("confidence");

                    // Missing or empty confidence and rating default to 0.
                    float confidenceInt = 0f;
                    if (Utilities.goodString(confidence)) {
                        confidenceInt = Float.parseFloat(confidence);
                    }

                    int ratingInt = 0;
                    String rating = ilist.getValue("rating");
                    if (Utilities.goodString(rating)) {
                        ratingInt = Integer.parseInt(rating);
                    }

                    // Confidence is scaled and truncated to an integer percent. For example,
                    // "0.756" gives 75.6, which is stored as 75.
                    RecommendedAssetId id = new RecommendedAssetIdImpl(type, Long.parseLong(assetID),
                            (int) (confidenceInt * 100), ratingInt, "");
                    ret.add(id);
                }
            }

        } catch (AssetException e) {
            assetLog.error(e);
        } catch (NoSuchFieldException e) {
            assetLog.error(e);
        } finally {
            restoreVisitorAttributes(vdm, scalarAttributesSet);
        }
        ics.RemoveVar("pubid");
        return ret;
    }

    /**
     * Examine the given profile name/values, compare them to the scalar
     * attributes defined in VisitorServiceAdmin, and if any match, populate the
     * current visitor with the values.
     * 
     * @param vdm
     *            required
     * @param profileName
     *            required
     * @param profileData
     *            where available, or null if not
     * @param siteId
     *            Site ID to make sure you get the correct VisitorServiceAdmin
     *            data
     * @param scalarAttributesSet
     *            receives the previous values of the attributes that were set
     * @throws AssetException
     * @throws NoSuchFieldException
     */
    protected void populateScalarDataFromProfile(IVisitorDataManager vdm, String profileName,
            Map<String, Object> profileData, Long siteId, Map<String, String> scalarAttributesSet) throws AssetException, NoSuchFieldException {

        // Before we spend a bunch of time loading data needed to
        // get profile data for each attribute, let's see if
        // we have any VisitorServiceScalarAttributeDefs set up
        // for this site
        IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
        // Scalar datum definitions for the site give the attrid to name map. Only attributes
        // listed here can be populated.
        IScalarDatumManager scalarMgr = (IScalarDatumManager) atm.locateAssetManager("ScalarVals");
        // Get a list of all SGA scalar defs for this site:
        // Create a map of the requested attribute "id" to "name" values
        Map<String, String> idToNameMap = new HashMap<String, String>();
        IList datumList = scalarMgr.getDatumList(null, siteId.toString());
        if (datumList != null && datumList.hasData()) {
            // The loop ends at the first row index moveTo cannot reach. An empty list therefore
            // adds nothing.
            for (int i = 1; datumList.moveTo(i); i++) {
                String id = datumList.getValue("attrid");
                String name = datumList.getValue("name");
                idToNameMap.put(id, name);
            }
        }

        Map<String, String> nameToExpressionMap = new HashMap<String,String>();
        if (!idToNameMap.isEmpty()) {
            // Now get a list of the VisitorServiceScalarAttributeDefs
            IList vmScalarDefs = Asset.List(ics, new FTValList(), null, "VMSCALARATTRIBUTEDEF");
            for (int i = 1; vmScalarDefs.moveTo(i); i++) {
                String attributeID = vmScalarDefs.getValue("id");
                String name = (String) idToNameMap.get(attributeID);
                if (Utilities.goodString(name)) {
                    String valueSource = vmScalarDefs.getValue("valuesource");
                    // With a profile name, the expression is the valuesource entry written for
                    // that profile. Without one, the attribute name itself is the key, but only if
                    // profileData has it. Callers pass a non-null map whenever the profile name is
                    // empty, so containsKey is reached only then.
                    String expression = (Utilities.goodString(profileName) ? getExpressionForProfileName(valueSource, profileName)
                            : (profileData.containsKey(name) ? name : null));
                    if (Utilities.goodString(expression)) {
                        // keep track of the name and expression we need
                        nameToExpressionMap.put(name, expression);
                    }
                }
            }
        }

        // The visitor service is contacted only when at least one attribute has an expression.
        // This skips a remote profile fetch for sites with no mapped attributes.
        boolean bNeedSVSData = !nameToExpressionMap.isEmpty();
        if (bNeedSVSData) {
            // We are now left with the names and expressions of all
            // the available SGA attributes correctly defined by the site.
            // Now go to the VisitorService...
            if (null == profileData) {
                // The profile is fetched only when the caller supplied no map. A failure is
                // logged, and nothing is populated.
                try {
                    VisitorServiceHelper vsHelper = VisitorServiceHelper.create();
                    profileData = vsHelper.getProfile(ics, profileName);
                } catch (Exception e) {
                    assetLog.error("Failed to retrieve visitor profile data.", e);
                }
            }
            if (profileData != null) {
                for (Map.Entry<String, String> entry : nameToExpressionMap.entrySet()) {
                    String name = entry.getKey();
                    String expr = (String) entry.getValue();
                    // Evaluate the returned data against the
                    // already-validated name and expression:
                    Object value = (Utilities.goodString(profileName) ? evaluateProfileExpression(profileName, profileData, expr)
                            : profileData.get(name));
                    // Only strings, numbers and booleans are stored, through toString. Null, maps,
                    // lists and other objects are skipped.
                    if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                        // The old value is read first and recorded only after the set succeeds.
                        // Restoring then touches only attributes that really changed, and a null
                        // old value marks one that did not exist.
                        String currentValue = vdm.getScalarDatum(name);
                        try {
                            vdm.setScalarDatum(name, value.toString());
                            scalarAttributesSet.put(name, currentValue);
                        } catch (Exception e) {
                            assetLog.warn("Failed to set profile attribute " + name, e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first comma-separated, trimmed entry of valueSource that starts with `${name.`
     * or `${name[`, or null. For example, with profileName "p" and valueSource "${q.age},
     * ${p.age}", the result is "${p.age}". "${pa.x}" does not match, because the dot or bracket
     * must follow the name directly.
     */
    protected String getExpressionForProfileName(String valueSource, String profileName) {

        String expression = null;
        if (Utilities.goodString(valueSource) && Utilities.goodString(profileName)) {
            String findString1 = "${" + profileName + ".";
            String findString2 = "${" + profileName + "[";

            String exprs[] = valueSource.split(",");

            for (String expr : exprs) {
                expr = expr.trim();
                if (0 == expr.indexOf(findString1) || 0 == expr.indexOf(findString2)) {
                    expression = expr;
                    break;
                }
            }
        }
        return expression;
    }

    /**
     * Evaluates the given expression using JEXL.
     * 
     * @param profileName
     * @param profileValues
     * @param pattern
     *            string expression stored from VisitorServiceScalarAttributeDef
     *            data
     * @return the evaluated value, or null if it could not be evaluated
     */
    protected Object evaluateProfileExpression(String profileName, Map<String, Object> profileValues, String pattern) {

        Object returnValue = null;

        if (Utilities.goodString(profileName) && (profileValues != null) && Utilities.goodString(pattern)) {
            // Wraps the profile values under the profile name, so in `${p.age}` the variable p
            // resolves to profileValues and .age reads its age entry.
            Map<String, Object> profileMap = Collections.singletonMap(profileName, profileValues);

            try {
                // Parse and evaluation errors are logged separately. Both leave the result null,
                // which the caller then ignores.
                UnifiedJEXL.Expression expr = jexlUnified.parse(pattern);
                try {
                    JexlContext context = new MapContext(profileMap);
                    returnValue = expr.evaluate(context);
                } catch (Exception e) {
                    assetLog.error("Failed to evaluate visitor profile expression " + pattern + ". " + e.getMessage());
                }
            } catch (Exception e) {
                assetLog.error("Failed to parse visitor profile expression " + pattern + ". " + e.getMessage());
            }
        }
        return returnValue;
    }

    /**
     * Sets (or removes) the attributes of the visitor back to their
     * original values as contained in scalarAttributesSet.
     * 
     * Both vdm and scalarAttributesSet are required.
     * 
     * @param vdm
     *            visitor data manager holding the attributes
     * @param scalarAttributesSet
     *            map of attribute name/value pairs to restore
     */
    protected void restoreVisitorAttributes(IVisitorDataManager vdm, Map<String, String> scalarAttributesSet) {
        // A recorded null value means the attribute did not exist before, so it is removed instead
        // of set. A failure on one attribute is logged, and the rest are still restored.
        if (vdm != null && scalarAttributesSet != null && !scalarAttributesSet.isEmpty()) {
            for (Map.Entry<String, String> entry : scalarAttributesSet.entrySet()) {
                String attributeName = entry.getKey();
                String attributeValue = entry.getValue();
                try {
                    if (attributeValue != null) {
                        vdm.setScalarDatum(attributeName, attributeValue);
                    } else {
                        vdm.removeScalarDatum(attributeName);
                    }
                } catch (Exception e) {
                    assetLog.warn("Failed to restore visitor attribute " + attributeName + ". " + e.getMessage());
                }
            }
        }

    }

    /**
     * Maps segment id to trimmed name for each comma-separated entry that the Segments manager can
     * locate. Any exception, including a null input, is logged at info level, and the entries
     * found so far are returned.
     */
    private Map<Long, String> _parseCSVSegmentNamesToMap(String csvSegmentNames) {
        Map<Long, String> retval = new HashMap<Long, String>();
        try {
            IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
            ISegmentManager segmentManager = (ISegmentManager) atm.locateAssetManager("Segments");

            String[] names = csvSegmentNames.split(",");
            List<String> nameList = Arrays.asList(names);
            for (String name : nameList) {
                if (!name.isEmpty()) {
                    String id = segmentManager.locate(name.trim());
                    if (id != null)
                        retval.put(Long.parseLong(id), name.trim());
                }
            }
        } catch (Exception e) {
            assetLog.info(e);
        }

        return retval;
    }

    /**
     * Checks only the part before the first dot, so "address.city" looks up "address". It tries
     * the definition with the flag true, then false. When the asset data has no type definition,
     * the answer is true.
     */
    public boolean isAttributeExist(AssetData assetData, String attribute) {

        boolean ret = true;

        AssetTypeDef assetTypeDef = assetData.getAssetTypeDef();

        if (null != assetTypeDef) {
            AttributeDef def = assetTypeDef.getAttributeDef(attribute.split("\\.")[0], true);

            if (def == null) {
                def = assetTypeDef.getAttributeDef(attribute.split("\\.")[0], false);
                if (def == null) {
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Returns the asset the named dimension set picks for desiredLocale, or null. The result is
     * null when either argument is empty, no set instance is loaded, or the filter keeps nothing.
     */
    public AssetId filterSingleAsset(AssetId asset, String desiredLocale, String dimensionSetName)
            throws DimensionException {

        AssetId ret = null;

        DimensionSetInstance dimensionSetInstance = null;

        List<AssetId> toFilterList = new ArrayList<AssetId>();
        toFilterList.add(asset);

        if (Utilities.goodString(desiredLocale) && Utilities.goodString(dimensionSetName)) {

            // The dimension is loaded by its locale name, and its preference is set to that single
            // dimension below.
            Dimension dimension = dimensionSupportManager.getDimensionManager().loadDimension(desiredLocale);
            
            boolean loadcurrentasset = Boolean.TRUE;
            
            // On the preview timeline, the set is found by name in any site. A positive revision
            // loads that revision instead of the current asset. A revision of 0, or of -1 with the
            // show-current option on, falls through to the current asset.
            if (PreviewUtils.isTimeline(ics, "DimensionSet")) {
            	
            	AssetId dimSet = getAssetByName(null, "DimensionSet", dimensionSetName);
            	
            	if (dimSet != null) {
            		
            		int revision = PreviewUtils.findRevisionToLoad(ics, "DimensionSet", dimSet.getId());
            		
            		if (revision > 0) {
            			loadcurrentasset = Boolean.FALSE;
            			dimensionSetInstance = (DimensionSetInstance) Asset.LoadRevision(ics, "DimensionSet", dimSet.getId(), revision);
            		} else if (revision == -1 && !PreviewUtils.showCurrentAssetIfNoAsset(ics)) {
            			/*
            			 * If the asset has never been published before, and the "Show current asset if no revision" is false,
            			 * then don't display the current revision.
            			 */
            			loadcurrentasset = Boolean.FALSE;
            		}
            	}
            }

            if (loadcurrentasset) {
            	dimensionSetInstance = (DimensionSetInstanceImpl) DimensionSetInstanceImpl.Load(ics, "name", dimensionSetName, "DimensionSet");
            }

            if (dimensionSetInstance != null) {
                DimensionFilterInstance dimensionFilter = dimensionSetInstance.getFilter();
                dimensionFilter.setDimensonPreference(Arrays.asList(dimension));

                // The filter receives a one-element list, so at most the first result is used.
                Collection<AssetId> result = dimensionFilter.filterAssets(toFilterList);
                if (result.size() > 0) {
                    ret = result.iterator().next();

                }
            }
        }
        return ret;
    }

    public Collection<AssetId> getRelatives(AssetId assetId) {
        // A null second argument is passed to the dimensionable asset manager, which returns the
        // asset's relatives.
        return dimensionSupportManager.getDimensionableAssetManager().getRelatives(assetId, null);

    }

    public List<AssetId> getImmediateChildren(String siteName, AssetId assetId) {

        List<AssetId> ret = new ArrayList<AssetId>();

        IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);

        try {
            IAssetManager manager;

            // Only complex types whose asset manager is a FlexGroupManager have children here. Any
            // other type yields an empty list.
            if (AssetUtil.isComplexAsset(ics, assetId.getType())
                    && null != (manager = atm.locateAssetManager(assetId.getType())) && manager instanceof FlexGroupManager) {
                FlexGroupManager flexGroupManager = (FlexGroupManager) manager;

                String siteId = null;

                // A missing or unknown site name leaves siteId null for the children query.
                if (null != siteName) {
                    Publication p = Publication.Load(ics, "name", siteName);

                    if (null != p) {
                        siteId = p.getId();
                    }
                }

                IList children = flexGroupManager.getImmediateChildren(siteId, assetId.getId() + "");

                if (null != children && children.hasData()) {
                    for (int i = 1; i <= children.numRows(); i++) {
                        children.moveTo(i);
                        // Each child row gives its own assettype and assetid, so children can
                        // differ in type from the parent.
                        ret.add(new AssetIdImpl(children.getValue("assettype"), Long.parseLong(children
                                .getValue("assetid"))));
                    }
                }
            }
        } catch (AssetException e) {
        } catch (AssetAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Finds an asset of assetType by its name field, limited to the named site only when that site
     * resolves. With several matches, the first row is used and an info message is logged. With
     * none, the result is null.
     */
    public AssetId getAssetByName(String siteName, String assetType, String assetName) {

        AssetId ret = null;

        FTValList valList = new FTValList();
        valList.setValString("name", assetName);

        Long siteid = null;
        if (Utilities.goodString(siteName)) {

            Publication publication = Publication.Load(ics, "name", siteName);

            if (null != publication) {
                siteid = publication.GetObjectId();
            }

        }

        IList lists = Asset.List(ics, valList, "id", assetType, siteid, true);

        if (null != lists && lists.hasData()) {

            lists.moveTo(1);
            try {

                ret = new AssetIdImpl(assetType, Long.parseLong(lists.getValue("id")));

            } catch (NoSuchFieldException e) {

            }

            if (lists.numRows() > 1) {
                assetLog.info("More than one assets have been returned for name " + assetName + ", asset type "
                        + assetType + ". We will only use the first one returned");
            }

        }

        return ret;
    }

    public String processEmbeddedLink(String data) {
        String ret = null;

        // A null input gives null. Otherwise the string is expanded by EmbeddedLink against this
        // ics.
        if (null != data) {
            EmbeddedLink embeddedLink = new EmbeddedLink(ics, data);
            ret = embeddedLink.evaluate();
        }

        return ret;
    }

    public String processEmbeddedLink(InputStream data) {
        String ret = null;

        if (null != data) {
            // The stream version starts from an empty string and evaluates the stream instead. An
            // IOException leaves the result null.
            EmbeddedLink embeddedLink = new EmbeddedLink(ics, "");
            try {
                ret = embeddedLink.evaluate(data);
            } catch (IOException e) {

            }
        }

        return ret;
    }

    public List<AssetResultRow> executeContentQuery(String siteName, Long assetId, String assetName, int limit,
            String sortingField, boolean ascending) throws AssetAccessException {

        ContentQueryManager contentQueryManager = new ContentQueryManagerImpl(ics);

        List<AssetResultRow> ret = null;

        // An asset id takes precedence over a name. When neither is given, the result is null
        // rather than an empty list. The boolean becomes the sort direction "ascending" or
        // "descending".
        if (assetId != null) {
            ret = contentQueryManager.execute(assetId.longValue(), siteName, (Integer) limit, sortingField, ascending ? "ascending"
                    : "descending");
        } else if (Utilities.goodString(assetName)) {
            ret = contentQueryManager.execute(assetName, siteName, (Integer) limit, sortingField, ascending ? "ascending"
                    : "descending");
        }

        return ret;
    }

    /**
     * Resolves a site by name and parses its id as a long. An unknown name gives null.
     */
    public Long getPublicationId(String assetName) {

        Long id = null;

        Publication publication = Publication.Load(ics, "name", assetName);

        if (null != publication) {
            id = Long.parseLong(publication.getId());
        }

        return id;
    }

    public boolean isAssetInSite(AssetId asset, String site) {
        boolean ret = false;

        // An unknown site gives false without a membership check. A failed check also gives false.
        Long pubId = getPublicationId(site);

        if (null != pubId) {
            try {
                ret = AssetUtil.isAssetInSite(ics, asset, pubId);
            } catch (AssetAccessException e) {

            }
        }

        return ret;
    }

    public void recordBlobDependency(String blobkey, String depns) {
        // Passes depns before blobkey, the order RecordBlobItem takes them, so the blob is
        // recorded as a dependency in the cache for this request.
        CacheManager.RecordBlobItem(ics, depns, blobkey);

    }

    public String makeRevisionBlobLink(String attribute, BlobObject blob, RevisionAssetId assetId) {

        // Builds a dynamic page URL whose parameters name the blob by table (the asset type),
        // column (the attribute), row id and revision. Streaming the binary is left to the target
        // page.
        FTValList newValList = new FTValList();
        newValList.setValString("blobtable", assetId.getType());
        newValList.setValString("blobcol", attribute);
        newValList.setValString("blobwhere", String.valueOf(assetId.getId()));
        newValList.setValString("filename", blob.getFilename());
        newValList.setValInt("revision", assetId.getRevision());
        newValList.setValString("pagename", "ralbevex/preview/StreamRevisionBinary");
        newValList.setValString("assembler", "query");
        newValList.setValString("SATELLITE", "false");

        return URLService.GetDynamicPageURL(ics, newValList);

    }

    /**
     * Returns the locale variant of asset, and falls back to asset itself whenever no usable
     * variant is found. With a dimension set, filterSingleAsset chooses it; without one,
     * getRelative does. An empty locale skips both.
     */
    public AssetId getDimensionAssetId(String locale, AssetId asset, String dimensionSet) {

        AssetId dimensionAsset = asset;

        if (Utilities.goodString(locale)) {
            if (Utilities.goodString(dimensionSet)) {
                // A lookup error is logged, and dimensionAsset keeps its starting value asset.
                try {
                    dimensionAsset = filterSingleAsset(asset, locale, dimensionSet);
                } catch (DimensionException e) {
                    assetLog.error("Unable to retrieve translation for Asset " + asset + " of Locale " + locale
                            + " using DimensionSet " + dimensionSet, e);
                }
            } else {
                try {
                    dimensionAsset = getRelative(asset, locale);
                } catch (Exception e) {
                    assetLog.error("Unable to retrieve translation for Asset " + asset + " of Locale " + locale, e);
                }
            }
        }

        // On the preview timeline, a chosen variant whose revision lookup gives -1 is discarded,
        // so the original asset is returned. The original is not checked again.
        if (dimensionAsset != null && PreviewUtils.isTimeline(ics, dimensionAsset.getType())) {
        	int revision = PreviewUtils.findRevisionToLoad(ics, dimensionAsset.getType(), dimensionAsset.getId());
        	
        	if (revision == -1) {
        		dimensionAsset = null;
        	}
        }
        return null == dimensionAsset ? asset : dimensionAsset;
    }

}
