/*
 * Contract for render-time asset access. It covers reading assets and single fields, building
 * links and blob URLs, resolving relatives, children and dimension variants, evaluating segments
 * and recommendations, and running content queries. Methods returning an Iterable hold an open
 * database cursor until it is drained or closed, so results must be consumed before the cursor is
 * closed. Error reporting is mixed: getRelative returns null when nothing is found,
 * filterSingleAsset throws DimensionException, and several reads throw AssetAccessException, so
 * callers must handle each method on its own terms. The stream overload of processEmbeddedLink
 * reads and closes its input, so the caller must not reuse that stream.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.query.AssetResultRow;
import com.ralbevex.mda.DimensionException;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * This interface handles AssetAPI data elements.
 * This interface is used for reading the Edition asset info.
 *
 * All the methods which return an Iterator/Iterable of Asset are open database cursors and will hold resources till the cursor is 
 * closed either on exception or by an explicit close. So to ensure explicit close of the cursor, one needs
 * to invoke CSAIterator#closeCurrentcursorIfOpen.
 * When a cursor is closed all the previous reference to its values are invalidated and you would need to run
 * the query again to fetch the new set of result.
 */
@Exported
public interface AssetFacade {

    /**
     * Reads the content from the list of AssetIds passed in.
     * If the preview is set to true then the assets which are in draft status are
     * returned as the preview content. A preview asset is an asset with a future effective date or expiry date set on it.
     * @param assetIds to be read
     * @param preview flag deciding which datasource to be read from, preview or published content.
     *  If true, read from preview else read from live.
     * @return an iterator over the list of read assets
     * @throws AssetAccessException is thrown if there is any access error.
     */
    Iterable<AssetData> read(List<AssetId> assetIds, boolean preview)  throws AssetAccessException;

    /**
     * Reads an asset for the given attribute names.
     * @param asset
     * @param attrNames
     * @return
     * @throws AssetAccessException
     */
    AssetData read(AssetId asset, List<String> attrNames)  throws AssetAccessException;

    /**
     * Hash set of attribute names of the asset
     * @param assetId
     * @return
     */
    List<String> getAllAttributes(AssetId assetId);

    /**
     * Hash set of association names of the asset defined in asset definition xml
     * @param assetId
     * @return
     */
    List<String> getAllAssociations(AssetId assetId);

    /**
     * gets the value of an ICS variable passed in.
     * @param var
     * @return String value of the ICS variable passed.
     */
    String getICSVar(String var);

    /**
     * Reads the field attribute.
     * The attribute name is case insensitive.
     * @param assetType
     * @param assetId
     * @param attributeName
     * @return
     */
    String getField(String assetType, String assetId, String attributeName);

    /**
     * gets the subtype of the assetid
     * It returns a case sensitive string.
     * @param assetId
     * @return
     * @throws AssetAccessException
     */
    String getSubtype(AssetId assetId)  throws AssetAccessException;
    /**
     * gets the isValid code of an asset.
     * @param assetId the id of the asset to be tested
     * @param d Date if you want to check if an asset is valid on a particular date, specify date D if date is null, it defaults to the current date
     * @return true if no d is specified and pubstatus = y
     * if Date d is specified
     * if start date < d and (end date = null or end date > d) and pt.pubdate != null (it has been published) then return true
     */
    boolean isValid(AssetId assetId, Date d);

    /**
     * Gets a relative asset id given the relationship.
     * 
     * @param assetId the id of teh asset for which you want to get a relative
     * @param relationship the relationship. Examples: <br/>
     * 'parent' get a parent (top of tree for link child assets)
     * 'immediateParent' get the immediate parent.
     * 'firstChild' get the first child (for link trees)
     * 'immediateAttributeChild' get the first immediate child (attribute trees)
     * 'attributeChild' get first child (attribute trees)
     * @return the relative asset id or null if no relative is found
     */
    AssetId getRelative(AssetId assetId, String relationship);

    /**
     *  Create link
     * @param linkinfo
     * @return
     * @throws AssetAccessException
     */
    String makeLink(LinkInfo linkinfo) throws AssetAccessException;

    /**
     * Create blob url for the list of field passed in
     * @param blobs
     * @return
     * @throws AssetAccessException
     */
    String makeBlobLink(BlobLinkInfo blobs) throws AssetAccessException;

    /**
     * Get the segments that apply to this page and visitor.
     * @param pageId the page
     * @param segmentSetName the set of segments to select from
     *                       can be SegmentSet (for site based segments) or CampaignSet
     * @param visitordata the visitor information (in the same format as the pinpointer)
     * @param context the context
     * @return list of AssetIds of segments that apply
     */
    List<AssetId> getSegments(String pageId, String segmentSetName, Map<String, Object> visitordata, String context);

    /**
     * Get the segments that apply to this page and visitor
     * and only return a named one
     * @param pageId the page
     * @param segmentSetName the set of segments to pick from
     * @param visitordata the visitor information (in the same format as the pinpointer)
     * @param context the user context
     * @param required name of the segment that must be returned
     * @return list of AssetIds of segments that apply
     */
    List<AssetId> retainSegments(String pageId, String segmentSetName, Map<String, Object> visitordata, String context, String required);

    /**
     * Get the asset ids recommended under a given segment for the given source asset id
     * each of the recommended asset is decorated with the real score
     * and the recommendation logic strategy name.
     * @param sourceAssetId - the asset id for which the recommendation need to be found
     * @param profile - profile name
     * @param segmentId - the segment under which the recommendation need to be foound
     * @param visitordata - the visitor context to be passed in
     * @param context - the context. Should be passed in as <countrycode>:<language code>
     * @param variant - the variant used by the logics. This is used by the logic scripts
     * @param throttle - if the assets that have recommendations assigned should be always be part of the result
     * @return list of {@link RecommendedAssetId} with scores
     */
    List<RecommendedAssetId> getRecommendations(String sourceAssetId, String profile, String segmentId, Map<String, Object> visitordata, String context, String variant, boolean throttle) throws AssetAccessException;

    /**
     * This method checks if a particular attribute exist in the Asset or not.
     * @param assetData
     * @param attribute
     * @return boolean indicating if the field exists.
     */
    boolean isAttributeExist(AssetData assetData, String attribute);

    /**
     * Returns the appropriate AssetId after filtering for site, locale, etc.
     * @param asset id or a group of dimension asset IDs
     * @param currentSite
     * @param currentLocale
     * @return The asset ID in the provided list which best matches the passed in site, locale
     * @throws DimensionException when no asset found for the passed in site, locale.
     */
    AssetId filterSingleAsset(AssetId asset, String currentSite, String currentLocale) throws DimensionException;

    /**
     * Return the "relatives" of an asset.
     * The concept of a relative covers the cases where an asset has multiple
     * variants because of dimensionality, or phrases of workflow.
     * This function will return a set of relatives so that appropriate code can choose
     * the one that is relevant to the current context, e.g. "en-us" locale.
     * These may include dimension sets, slots and asset variants created for a work site.
     * @param assetid
     * @return
     */
    Collection<AssetId> getRelatives(AssetId assetid);

    /**
     * Get the assetids of immediate children of an asset
     * @param childType
     * @param parent
     * @return
     */
    List<AssetId> getImmediateChildren(String childType, AssetId parent);

    /**
     * returns the asset id of the item of the given assettype that
     * has the specified name
     * @param assetType
     * @param name
     * @return
     */
    AssetId getAssetByName(String assetType, String name, String pub);

    /**
     * Converts occurrences of text like:
     * <%((AssetType, ID, attribute-feature-expression))%>
     * to a link or a literal value as appropriate
     * @param in
     * @return
     */
    String processEmbeddedLink(String in);

    /**
     *
     * @param in The input stream is read and closed
     * @return
     */
    String processEmbeddedLink(InputStream in);

    /**
     * executes given query and returns list of {@link AssetResultRow}s
     *
     * @param name acts as to determine root asset type
     * @param limit limits total count of result rows
     * @return list of {@link AssetResultRow}s
     */
    List<AssetResultRow> executeContentQuery(String name, Long rootId, String assetType, int limit, String sortAttr, boolean sortAscending) throws AssetAccessException;

    /**
     * Returns a boxed Long rather than a primitive, so unboxing a null result directly into a long
     * throws NullPointerException.
     */
    Long getPublicationId(String pubname);

    /**
     * Takes a publication name rather than the id from getPublicationId, so it can be called
     * without resolving the id first.
     */
    boolean isAssetInSite(AssetId aid, String pubname);

    /**
     * Registers that a page depends on a given blob table and key
     * so that the cache can be cleaned.
     */
    void recordBlobDependency(String blobTable, String blobKey);
}
