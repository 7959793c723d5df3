/*
 * Describes one association of an asset as a JSON object with its name, an "href" link and the
 * list of associated asset identifiers. Each setter replaces the key's value and returns the
 * previous one.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.HashMap;
import java.util.List;

/**
 * Map to be used for the represent JSON for associations
 */
public class AssociationMap extends HashMap<String, Object>{
	public static final String HREF = "href";
	public static final String NAME = "name";
	public static final String ASSOCIATED_ASSETS = "associatedAssets";
	
	public Object setAssociatedAssets(List<String> associatedAssets) {
		return put(ASSOCIATED_ASSETS , associatedAssets);
	}
	
	public Object setHref(String href) {
		return put(HREF , href);
	}
	
	public Object setName(String name) {
		return put(NAME , name);

	}
}
