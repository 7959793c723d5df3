/*
 * Fluent builder for reading an asset and its subtree. Each setter records one option and returns
 * an AssetReader so calls can be chained, and read runs the configured traversal and returns the
 * result as a raw Map. The root comes from forAsset or forAssetName, and optional settings narrow
 * site, locale, date, attributes, links, parents and depth. useAssetReader nests another
 * configured reader to resolve an attribute's values as assets of another type. Settings left
 * unset keep the defaults listed above.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Builder provided for retrieving a content tree with specified settings.
 * This can be used for specifying various settings for reading nodes and leafs assets.
 * Intermediate nodes will be captured based on the {@link #levelOfChildren} depth specified from the root node.
 * Defaults for the value will be set to the following
 *
 * <ul>
 *     <li>include all the site assets</li>
 *     <li>include asset.reader.queryParams</li>
 *     <li>include all locales</li>
 *     <li>data not filtered by date</li>
 * </ul>
 */
@Exported
public interface AssetReader {

    /**
     * Sets the root asset for the content tree
     *
     * @param assetType  the type of the root node
     * @param assetId    the id of the current node
     */
    AssetReader forAsset(String assetType, Long assetId);

    /**
     * Sets the root asset for the content tree
     *
     * @param assetId AssetId of the root node
     */
    AssetReader forAsset(AssetId assetId);

    /**
     * Sets the root asset by asset name for the content tree
     *
     * @param assetType  the type of the root node
     * @param name       root node's name
     */
    AssetReader forAssetName(String assetType, String name);

    /**
     * Sets the level relationships to traverse to
     *
     * @param level depth of the tree to travel from the root
     */
    AssetReader levelOfChildren(int level);

    /**
     * Configure to get the values for an asset attribute from other asset
     *
     * @param attrName  attribute to query the asset
     * @param assetType type of the asset derived by running query over attribute
     * @param subQuery  AssetReader configured to fetch attribute for desired asset type
     * @return AssetReader
     */
    AssetReader useAssetReader(String attrName, String assetType, AssetReader subQuery);

    /**
     * Sets the site for which the nodes are for and are filtered
     *
     * @param site name for which nodes are filtered for the assets
     * @return
     */
    AssetReader forSite(String site);

    /**
     * Select the specified attribute. This selects all the attributes This can be extrapolated for the set of
     * attributes
     *
     * @param attrName attribute to be included for the Asset
     * @return AssetReader
     */
    AssetReader select(String attrName);

    /**
     * Get the content for the given locale. If the locale is same as the Dimension definition for the attribute, the
     * attribute data corresponding to the dimension set wil be fetched. If the locale is different from that of the
     * dimension set information, various fallback settings and patterns will be tried in the order to fetch the
     * content. * or null means get all
     * @param locale
     * @return AssetReader
     */
    AssetReader forLocale(String locale);

    /**
     * Get the content for the given locale. If the locale is same as the Dimension definition for the attribute, the
     * attribute data corresponding to the dimension set wil be fetched. * or null means get all If the locale provided
     * does not match precisely to the locale of the assets, then the fallbacklocale provided is applied.
     * @param locale
     * @param fallbackLocale
     */
    AssetReader forLocale(String locale, String fallbackLocale);

    /**
     * return the assets that only match the specified date. If this is not set or null then no date filtering is
     * performed any other date will select only those assets whose effective and expiry date surround the passed date.
     * @param date
     */
    AssetReader filterForDate(Date date);

    /**
     * select all the un-modified attributes of the asset without applying any loads on the fetchers.
     * @param selectAll set to true to fetch all attributes.
     */
    AssetReader selectAll(boolean selectAll);

    /**
     * Specify a link to be added to the Asset for navigation to another Asset data
     * @param linkInfo
     */
    AssetReader addAssetLinkInfo(LinkInfo linkInfo);

    /**
     * specify a list of links to be added to the Asset for navigation to another Asset data
     * @param linkInfos
     */
    AssetReader addAssetLinkInfos(List<LinkInfo> linkInfos);

    /**
     * specify a blob link to be added to the Asset for navigation to another asset&lsquo;s blob data
     * @param blobInfoName
     * @param blobInfo
     */
    AssetReader addBlobLinkInfo(String blobInfoName, BlobLinkInfo blobInfo);

    /**
     * specify a blob link to be added to the Asset for navigation to another asset&lsquo;s blob data
     * @param blobInfo
     */
    AssetReader addBlobLinkInfo(BlobLinkInfo blobInfo);

    /**
     * Create link for the child asset during the operation
     * @param link
     */
    AssetReader includeLinks(boolean link);

    /**
     * Decide if the blobs of the sub-assets needs to be included in the repsponse.
     * @param includeLinks set to true to include the blob data of the linked blobs.
     */
    AssetReader includeLinksForBlobs(boolean includeLinks);

    /**
     * Decide if all the parents or only the immediate parent needs to be included in the response.
     * @param selectParents only the immediate parent, set to true.
     */
    AssetReader selectImmediateOnlyParents(boolean selectParents);

    /**
     * Select/Deselect parents of the asset for given AssetType
     * @param assetType
     */
    AssetReader selectParents(String assetType);

    /**
     * Loads the Asset data along with Page, Slot, Site and Family details for the assetid
     * @param loadFamily set to true, it will load the family.
     */
    AssetReader includeFeatures(boolean loadFamily);

    /**
     * Fetch attribute data only for the outermost object. Setting this to true,
     * will prevent any child asset attributes in the selected attr list be hydrated at any level.
     * @param immediateAttributesOnly
     */
    AssetReader immediateOnlyAttributes(boolean immediateAttributesOnly);

    /**
     * The wrapper is given as a class name in a String, so nothing checks at compile time that it
     * names a real class.
     */
    AssetReader useWrapper(String wrapperClass);

    /**
     * Runs the configured read and returns a raw Map, so key and value types are not fixed here
     * and callers must cast what they take out. It declares AssetAccessException, and per that
     * exception's contract a failed read has to be restarted from the beginning.
     */
    Map read() throws AssetAccessException;
}
