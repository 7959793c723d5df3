/*
 * Describes a fluent reader of the navigation hierarchy around one starting point. A caller first
 * picks the subject with one of the for methods: a node, an asset id, an asset by type and name,
 * or a site. It then sets options such as the AssetReader to use, whole or immediate parent chain,
 * levels of children, and sibling, publication-node and site-plan flags, and finally calls read.
 * Only read throws AssetAccessException, and it returns a raw Map. The get-prefixed methods here
 * take a boolean and return the reader, so they set options rather than fetch values, and every
 * option call can be chained.
 */
package com.ralbevex.assetapi.site;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AssetReader;

import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Reads CS Navigation Hierarchy
 * 
 */
@Exported
public interface NavigationReader {
	/**
	 * Interface fields are implicitly public static final, so these are compile-time string
	 * constants shared by callers and implementations without qualification. Each value is the
	 * lowercase spelling of its own field name.
	 */
	public static final String name = "name";
	public static final String description = "description";
	/**
	 * parent and PARENTS differ only in case and plural, but their values "parent" and "parents"
	 * are distinct strings, so picking the wrong one silently yields a different name.
	 */
	public static final String parent = "parent";
	public static final String PARENTS = "parents";
	public static final String children = "children";
	public static final String nrank = "nrank";
	public static final String ncode = "ncode";
	public static final String otype = "otype";
	public static final String oid = "oid";
	/**
	 * nparentid and nid are separate strings from parent and the other names, so a lookup by one
	 * never matches another.
	 */
	public static final String nparentid = "nparentid";
	public static final String nid = "nid";

    /**
	 * Read the Site Node.
	 * 
	 * @param nodeType the node type
	 * @param siteNodeId the id of the site node
	 * @return see also {@link #forAsset(AssetId)}, {@link #forSite(String)}, {@link #forAssetName(String, String, String)}
	 * 
	 */
	NavigationReader forNode(String nodeType, Long siteNodeId);

	/**
	 * Read will return the navigation hierarchy of the given asset.
	 * @param asset the asset whose navigation info is requested.
	 * @return see also {@link #forNode(String, Long)}, {@link #forSite(String)}, {@link #forAssetName(String, String, String)}
	 * 
	 */
	NavigationReader forAsset(AssetId asset);

	/**
	 * Read will return the navigation hierarchy of the named asset in the given site.
	 * 
	 * @param assetType
	 * @param assetName
	 * @param site optional site name
	 * @return see also {@link #forNode(String, Long)}, {@link #forAsset(AssetId)}, {@link #forAssetName(String, String)}
	 * 
	 */
	NavigationReader forAssetName(String assetType, String assetName, String site);

	/**
	 * Read will return the navigation hierarchy of the named asset.
	 * @param assetType the asset type name
	 * @param assetName the node asset name
	 * @return see also {@link #forNode(String, Long)}, {@link #forAsset(AssetId)}, {@link #forAssetName(String, String, String)}
	 * 
	 */
	NavigationReader forAssetName(String assetType, String assetName);

	/**
	 * Read will return the navigation hierarchy of the named site.
	 * 
	 * @param siteName
	 * @return see also {@link #forNode(String, Long)}, {@link #forAsset(AssetId)}, {@link #forAssetName(String, String, String)}
	 *            
	 */
	NavigationReader forSite(String siteName);

	/**
	 * Sets the AssetReader to use for reading
	 * 
	 * @param reader
	 * @return this reader
	 */
	NavigationReader useAssetReader(AssetReader reader);
	
	/**
	 * Set the reader that you want to use to read, along with the asset type that is to be used
	 * @param assetType
	 * @param assetSubtype
	 * @param reader
	 * @return this reader
	 */
	NavigationReader useAssetReader (String assetType, String assetSubtype, AssetReader reader );

	/**
	 * Fetch the all parents. If false fetches only the immediate parent.
	 * @param flag true for the whole parent hierarchy, false only the immediate parent.
	 *            
	 */
	NavigationReader allParents(boolean flag);

	/**
	 * Fetches the number of levels of descendants of the node you are interested in.
	 * @param levels an integer to determine the number of children levels
	 *            
	 */
	NavigationReader levelOfChildren(int levels);

	/**
	 * fetches the publication node (the top node of the site tree).
	 * @param publication true if additional information on the publication node on the hierarchy is required
	 * @return this reader
	 */
	NavigationReader getPublicationNode(boolean publication);

	/**
	 * fetches the information for the SitePlanTreeAsset tree asset.
	 * @param sitePlanAsset true if this SitePlan Tree Asset is required
	 * @return this reader
	 */
	NavigationReader getSitePlanAssetNode(boolean sitePlanAsset);

	/**
	 * fetches the siblings of the node.
	 * @param siblings true if the siblings are required
	 * @return this reader
	 */
	NavigationReader getSiblings(boolean siblings);

	/**
	 * Read the Navigation Hierarchy
	 * 
	 * @return map containing the navigation hierarchy
	 * @throws AssetAccessException
	 */
	Map read() throws AssetAccessException;
	
}
