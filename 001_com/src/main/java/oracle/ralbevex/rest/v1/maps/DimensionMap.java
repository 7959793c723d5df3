/*
 * Holds one dimension or dimension parent as string-only JSON fields: group, name, asset type and
 * id. AssetMap stores lists of these under "dimensions" and "dimensionParents". Each setter
 * returns the value the key held before.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.HashMap;

/**
 * This class represents a dimension or a dimension parent
 *
 */
public class DimensionMap extends HashMap<String, String> {
  public static final String GROUP = "group";
  public static final String NAME = "name";	
  public static final String ASSET_TYPE = "assettype";
  public static final String ID = "id";
  
  
	public String setGroup(String group) {
		return put(GROUP, group);
	}
	
	public String setName(String name) {
		return put(NAME , name);
	}
	
	public String setAssetType(String assettype) {
		return put(ASSET_TYPE , assettype);
	}
	
	public String setId(String id) {
		return put(ID , id);
	}
}
