/*
 * Builds lists of segment and recommendation data for one visitor by storing query parameters
 * through chained setters, asking the AssetFacade for matching asset ids, and reading each id into
 * a map with an AssetReader. The for* and useAssetReader* calls only record state on this instance
 * and return it, so they must come before the read calls, which use whatever values are set at
 * that moment. Readers registered for a type take precedence over the default reader.
 * retainSegments and readRecommendations also stamp each returned map with the asset's type and
 * id.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendationReaderImpl implements RecommendationReader {

	private final AssetFacade assetFacade;

	private String visitorId;

	private String profileName;

	/**
	 * Holds an immutable copy of the map passed to forProfile, or null when none was given.
	 */
	private Map<String, Object> profile = null;

	private String segments;
	
	/**
	 * Starts true and is switched off for good by forProfile or forSegments; only
	 * getRecommendations receives it.
	 */
	private boolean keepSegments = true;

	private String siteName;

	private AssetReader defaultAssetReader = null;
	/**
	 * Consulted first by _getAssetReader; registering a second reader for the same type replaces
	 * the first.
	 */
	private Map<String, AssetReader> typedAssetReader = new HashMap<String, AssetReader>();

	public RecommendationReaderImpl(AssetFacade assetFacade) {
		this.assetFacade = assetFacade;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.assetapi.data.RecommendationReader#forVisitor(java.lang.String
	 * )
	 */
	public RecommendationReader forVisitor(String alias) {
		visitorId = alias;
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.assetapi.data.RecommendationReader#forProfile(java.lang.String
	 * )
	 */
	public RecommendationReader forProfile(String profileName) {
		// Passing a null map clears any profile map set earlier, and like the two-argument form it
		// turns keepSegments off.
		return forProfile(profileName, null);
	}

	public RecommendationReader forProfile(String profileName,
			Map<String, Object> profile) {
		this.profileName = profileName;
		// Copying means later changes to the caller's map do not reach the facade;
		// ImmutableMap.copyOf throws NullPointerException on a null key or value.
		this.profile = profile == null ? null : ImmutableMap.copyOf(profile);
		keepSegments = false;
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.assetapi.data.RecommendationReader#forSegments(java.lang.String
	 * )
	 */
	public RecommendationReader forSegments(String segments) {
		this.segments = segments;
		keepSegments = false;
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.assetapi.data.RecommendationReader#forSite(java.lang.String)
	 */
	public RecommendationReader forSite(String siteName) {
		this.siteName = siteName;
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.assetapi.data.RecommendationReader#useAssetReader(com.ralbevex
	 * .assetapi.data.AssetReader)
	 */
	public RecommendationReader useAssetReader(AssetReader assetReader) {
		this.defaultAssetReader = assetReader;
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.assetapi.data.RecommendationReader#useAssetReaderForType(java
	 * .lang.String, com.ralbevex.assetapi.data.AssetReader)
	 */
	public RecommendationReader useAssetReaderForType(String type,
			AssetReader assetReader) {
		this.typedAssetReader.put(type, assetReader);
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.assetapi.data.RecommendationReader#readSegments()
	 */
	public List<Map> readSegments() throws AssetAccessException {
		final List<Map> ret = new ArrayList<Map>();
		// Only visitor, profile name, profile map and site are passed; the segments string and
		// keepSegments play no part here.
		final List<AssetId> segementsForVisitor = assetFacade.getSegments(
				visitorId, profileName, profile, siteName);
		for (final AssetId assetId : segementsForVisitor) {
			final AssetReader assetReader = _getAssetReader(assetId.getType());
			final Map segment = assetReader.forAsset(assetId).read();
			ret.add(segment);
		}
		return ret;
	}

	public List<Map> retainSegments() throws AssetAccessException {
		final List<Map> ret = new ArrayList<Map>();
		// Unlike readSegments, the segments string from forSegments is passed to the facade as
		// well.
		final List<AssetId> segementsForVisitor = assetFacade
				.retainSegments(visitorId, profileName, profile, segments
						, siteName);
		for (final AssetId assetId : segementsForVisitor) {
			final AssetReader assetReader = _getAssetReader(assetId.getType());
			final Map segment = assetReader.forAsset(assetId).read();
			// Adds the type and id so callers can tell which segment asset each map came from.
			segment.put("assetType", assetId.getType());
			segment.put("assetId", assetId.getId());
			ret.add(segment);
		}
		return ret;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.assetapi.data.RecommendationReader#readRecommendations(java
	 * .lang.String)
	 */
	public List<Map> readRecommendations(String recommendationName)
			throws AssetAccessException {
		final List<Map> ret = new ArrayList<Map>();
		
		String visitorId = null;
		String segments = null;
		Map<String, Object> profile = Collections.emptyMap();
		
		// The query reads the instance fields through this, so the values set by the builder
		// calls, including keepSegments, decide the result.
		final List<RecommendedAssetId> recommendations = assetFacade
				.getRecommendations(recommendationName, this.visitorId,
						profileName, this.profile, this.segments, siteName, keepSegments);
		for (final RecommendedAssetId assetId : recommendations) {
			final AssetReader assetReader = _getAssetReader(assetId.getType());
			final Map recommendation = assetReader.forAsset(assetId).read();
			// These four keys are written after read, so they replace any entries of the same name
			// that read returned.
			recommendation.put("confidence", assetId.getConfidencePercentage());
			recommendation.put("rating", assetId.getRating());
			recommendation.put("assetType", assetId.getType());
			recommendation.put("assetId", assetId.getId());
			ret.add(recommendation);
		}
		return ret;
	}

	/**
	 * Resolution order is the type-specific reader, then the default reader, then a new
	 * AssetReaderImpl; that last one is created on every call and never cached.
	 */
	private AssetReader _getAssetReader(String type) {
		AssetReader ret = typedAssetReader.get(type);
		if (null == ret) {
			ret = null == defaultAssetReader ? new AssetReaderImpl(assetFacade)
					: defaultAssetReader;
		}
		return ret;
	}
}
