/*
 * Groups an asset's parent identifiers under one parent definition name, as the JSON fields
 * "parentDefName" and "assets". The "assets" list starts empty in the constructor. addAsset
 * appends to it, and setAssets replaces it.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  Map for parents
 */
public class ParentMap extends HashMap<String, Object> {
	
	public String PARENT_DEF_NAME = "parentDefName";	
	public String ASSETS = "assets";
	
	protected String parentDefName ;

	protected List<String> assets ;
	
	public ParentMap() {
		put(ASSETS , new ArrayList());
	}
	
	public Object setParentDefName(String parentDefName) {
		return put(PARENT_DEF_NAME , parentDefName);
	}
	
	public Object setAssets(List<String> assets) {
		return put(ASSETS , assets);
	}
	
	public void addAsset(String asset) {
		// Appends to whatever list "assets" currently holds, including a list passed to setAssets.
		List<String> assets = (List<String>)get(ASSETS);
		assets.add(asset);
	}
}
