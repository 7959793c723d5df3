/*
 * A string-keyed HashMap of optimizer settings whose put rejects keys outside a list given by the
 * concrete subclass, so each optimizer implementation accepts only the properties it declares.
 */
package COM.AldeNo.Mobility.Image;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class TargetImageProperties extends HashMap<String,Object> {

	private static final long serialVersionUID = 3L;

	private List<String> allowedProperties = null;
	
	protected TargetImageProperties(List<String> allowedProperties_p) {
		this.allowedProperties = allowedProperties_p;
	}
	public List<String> getAllowedProperties() {
		return Collections.unmodifiableList(this.allowedProperties);
	}
	@Override
	/**
	 * put method is overriden in order to restrict keys to those allowed by the current implementation
	 * 
	 * @param String key
	 * @param Object o
	 */
	public Object put(String key, Object o) {
		// A null list turns the check off and any key is stored; otherwise an unlisted key throws
		// IllegalArgumentException naming the key and the implementation.
		if (this.allowedProperties != null && !this.allowedProperties.contains(key)) {
			throw new IllegalArgumentException("Property " + key + " is not allowed for " + this.getImplementationName());
		}
		return super.put(key, o);
	}
	
	protected abstract String getImplementationName();
}
