/*
 * Groups an asset's AssociationMap entries under "associations" together with an "href" link.
 * AssetMap.setAssociations attaches it to an asset.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.HashMap;
import java.util.List;

/**
 * Map holding the list of associations of an asset and their link.
 */
public class AssociationsMap extends HashMap<String, Object> {

	public static final String ASSOCIATIONS = "associations";
	public static final String HREF = "href";
	
	
	public Object setHref(String href) {
		return put(HREF , href);
	}
	
	public Object setAssociationMaps(List<AssociationMap> associationMaps) {
		return put(ASSOCIATIONS , associationMaps);
	}

}
