/*
 * Declares a fluent reader that is narrowed by visitor, profile, segments and site, uses
 * AssetReader instances for asset access, and then reads segments or recommendations as lists of
 * maps.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

@Exported
public interface RecommendationReader {

	public RecommendationReader forVisitor(String visitorId);

	public RecommendationReader forProfile(String type, Map<String, Object> params);

	public RecommendationReader forProfile(String id);

	public RecommendationReader forSegments(String segment);

	public RecommendationReader forSite(String site);

	public RecommendationReader useAssetReader(AssetReader obj);

	/**
	 * Registers an AssetReader for one asset type, unlike useAssetReader, which takes no type.
	 */
	public RecommendationReader useAssetReaderForType(String type, AssetReader obj);

	public List<Map> readSegments() throws AssetAccessException;
	public List<Map> retainSegments() throws AssetAccessException;

	public List<Map> readRecommendations(String segment) throws AssetAccessException;

}
