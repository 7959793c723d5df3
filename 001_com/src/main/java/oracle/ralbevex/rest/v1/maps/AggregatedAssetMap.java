/*
 * Collects several AssetMap objects in one JSON object keyed by asset id, beside a "start" entry
 * and a "metadata" map. Asset ids and the two fixed keys share one key space, and a later put with
 * the same key replaces the earlier value.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.HashMap;

/**
 * Map to represent JSON for multiple AssetMap objects
 */
public class AggregatedAssetMap  extends HashMap<String, Object> {
	public static final String START ="start";
	public static final String META_DATA ="metadata";
	
	public Object setStart(String assetId) {
		return put(START , assetId);
	}
	
	public Object setMetaData(HashMap<String , Object> metaData) {
		return put(META_DATA , metaData);
	}
	
	public Object addAsset(String assetId , AssetMap asset) {
		return put(assetId , asset);
	}
}
