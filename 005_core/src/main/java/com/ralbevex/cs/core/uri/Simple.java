/*
 * A Definition holding its parts as given: scheme, authority, container and application type,
 * fragment, session encoding, satellite context, query parameters and attributes.
 */
package com.ralbevex.cs.core.uri;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the parts of a URI definition exactly as the constructor got them; only the query
 * parameters and the attributes can change afterwards. Parameters map each name to all its values,
 * which is how SatelliteTokenAssembler reads them back when it writes a token.
 */
public class Simple implements Definition {
	private final boolean sessionEncode;
	private final SatelliteContext satelliteContext;
	private final ContainerType containerType;
	private final String scheme;
	private final String authority;
	private final AppType appType;
	private final String fragment;
	private Map<String, String[]> parameters = new HashMap<String, String[]>();
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Simple(boolean sessionEncode, SatelliteContext satelliteContext, ContainerType containerType, String scheme,
			String authority, AppType appType, String fragment) {
		this.sessionEncode = sessionEncode;
		this.satelliteContext = satelliteContext;
		this.containerType = containerType;
		this.scheme = scheme;
		this.authority = authority;
		this.appType = appType;
		this.fragment = fragment;
	}

	/** @param params name to values */
	public void setQueryStringParameters(Map params) {
		// The map is copied, so later changes to the caller's map do not show here; null becomes
		// an empty map, so getParameterNames never returns null. Its values must be String arrays,
		// as getParameter reads them.
		parameters = params == null ? new HashMap<String, String[]>() : new HashMap<String, String[]>(params);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public String getScheme() {
		return scheme;
	}

	public String getAuthority() {
		return authority;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public AppType getAppType() {
		return appType;
	}

	/** @return the first value of the parameter, or null */
	public String getParameter(String name) {
		String[] v = parameters.get(name);
		// A missing name and an empty array both give null; for c mapped to {"Page","Home"} the
		// result is "Page".
		return v == null || v.length == 0 ? null : v[0];
	}

	public String[] getParameters(String name) {
		// Returns the stored array itself, or null when the name is absent.
		return parameters.get(name);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Collection getAttrbuteNames() {
		return attributes.keySet();
	}

	public Collection getParameterNames() {
		// A live key view of the map: removing a name through it removes the parameter.
		return parameters.keySet();
	}

	public String getFragment() {
		return fragment;
	}

	public boolean sessionEncode() {
		return sessionEncode;
	}

	public SatelliteContext getSatelliteContext() {
		return satelliteContext;
	}

	@Override
	public String toString() {
		// Parameter names are shown without their values.
		return "Simple[scheme=" + scheme + " authority=" + authority + " appType=" + appType + " params="
				+ parameters.keySet() + "]";
	}
}
