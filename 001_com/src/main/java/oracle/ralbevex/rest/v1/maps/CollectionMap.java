/*
 * Adds to AssetMap a "resultSet" list, created empty in the constructor, to which addAsset appends
 * asset maps in call order. Because it is an AssetMap, a collection can carry the same fixed keys
 * as a single asset.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a JSON map which can be used by Jackson to represent
 * a collection of assets. The elements are kept in a list (the resultSet)
 * beside the other fields of the map.
 */
public class CollectionMap extends AssetMap {
	private static final String RESULT_SET = "resultSet";

	public CollectionMap() {
		put(RESULT_SET, new ArrayList());
	}
	
	@SuppressWarnings("unchecked")
	public Object addAsset(AssetMap am) {
		// The list is present because the constructor puts it there.
		List<Object> rs = (List<Object>)get(RESULT_SET);
		rs.add(am);
		return am;
	}
}
