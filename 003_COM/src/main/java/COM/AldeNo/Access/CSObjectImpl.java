/*
 * An object security is set on: its type, subtype, name and site, with no further properties.
 */
package COM.AldeNo.Access;

import com.ralbevex.cs.core.security.CSObject;

import java.util.Collections;
import java.util.Map;

class CSObjectImpl implements CSObject {

	private final String type;
	private final String subtype;
	private final String name;
	private final String site;

	CSObjectImpl(String type, String subtype, String name, String site) {
		this.type = type;
		this.subtype = subtype;
		this.name = name;
		this.site = site;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getName() {
		return name;
	}

	public String getSite() {
		return site;
	}

	public Map<String, String> getProperties() {
		return Collections.emptyMap();
	}
}
