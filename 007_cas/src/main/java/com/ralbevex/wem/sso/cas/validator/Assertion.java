/*
 * What the CAS server asserted when it validated a ticket: the authenticated principal and the
 * attributes released for it. It holds from the moment of validation, with no end date unless one
 * is given.
 */
package com.ralbevex.wem.sso.cas.validator;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class Assertion implements Serializable {

	private static final long serialVersionUID = -3426356291366154358L;

	private final AttributePrincipal principal;
	private final Map<String, Object> attributes;
	private final Date validFromDate;
	private final Date validUntilDate;

	public Assertion(final AttributePrincipal principal, final Map<String, Object> attributes) {
		this(principal, attributes, new Date(), null);
	}

	public Assertion(final AttributePrincipal principal, final Map<String, Object> attributes,
			final Date validFromDate, final Date validUntilDate) {
		this.principal = principal;
		this.attributes = attributes;
		this.validFromDate = validFromDate;
		this.validUntilDate = validUntilDate;
	}

	public AttributePrincipal getPrincipal() {
		return principal;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Date getValidFromDate() {
		return validFromDate;
	}

	public Date getValidUntilDate() {
		return validUntilDate;
	}
}
