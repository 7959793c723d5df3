package com.ralbevex.wem.sso.cas;

import com.ralbevex.wem.sso.SSOAssertion;
import com.ralbevex.wem.sso.SSOException;
import com.ralbevex.wem.sso.SSOPrincipal;
import com.ralbevex.wem.sso.cas.validator.Assertion;
import com.ralbevex.wem.sso.cas.validator.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * This class implements SSOAssertion on top of a CAS assertion. 
 * <p>
 * SSOAssertionCASAdapter is used to get the assertion.
 */

public class SSOAssertionCASAdapter implements SSOAssertion, Serializable {

	private static final long serialVersionUID = -2925033278644703711L;
	private Assertion casAssertion;

	/**
	 * Instantiates a new sSO assertion cas adapter.
	 *
	 * @param assertion the assertion
	 * @throws SSOException the sSO exception
	 */
	public SSOAssertionCASAdapter(final Assertion assertion) throws SSOException {
		this.casAssertion = assertion;
		validate(assertion);
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOAssertion#getAttribute(java.lang.String)
	 */
	public Object getAttribute(final String name) {
		return casAssertion.getAttributes().get(name);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOAssertion#getAttributes()
	 */
	public Map<String, Object> getAttributes() {
		return casAssertion.getAttributes();
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOAssertion#getIssuer()
	 */
	public String getIssuer() {
		return "sso_provider:cas";
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOAssertion#getPrincipal()
	 */
	public SSOPrincipal getPrincipal() {
		return new SSOPrincipalCASAdapter(casAssertion.getPrincipal());
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOAssertion#getValidFromDate()
	 */
	public Date getValidFromDate() {
		return casAssertion.getValidFromDate();
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOAssertion#getValidUntilDate()
	 */
	public Date getValidUntilDate() {
		return casAssertion.getValidUntilDate();
	}

	/**
	 * Validate.
	 *
	 * @param assertion the assertion
	 * @throws SSOException the sSO exception
	 */
	private void validate(final Assertion assertion) throws SSOException {

		String msg;
		if (casAssertion.getPrincipal().getAttributes().isEmpty()) {
			msg = "In user assertion response required attributes are missing: "
					+ SSOPrincipalCASAdapter.CAS_DN_ATTRIBUTE_KEY
					+ ", "
					+ SSOPrincipalCASAdapter.CAS_DISPLAYNAME_ATTRIBUTE_KEY;
			throw new SSOException(msg);
		}

		String exMsg = "";
		if (Utils.isBlank((String) casAssertion.getPrincipal().getAttributes()
				.get(SSOPrincipalCASAdapter.CAS_DN_ATTRIBUTE_KEY)))
			exMsg += " In user assertion response required attribute \" "
					+ SSOPrincipalCASAdapter.CAS_DN_ATTRIBUTE_KEY
					+ "\" is null or empty.";

		if (Utils.isBlank((String) casAssertion.getPrincipal().getAttributes()
				.get(SSOPrincipalCASAdapter.CAS_DISPLAYNAME_ATTRIBUTE_KEY)))
			exMsg += " In user assertion response required attribute \" "
					+ SSOPrincipalCASAdapter.CAS_DISPLAYNAME_ATTRIBUTE_KEY
					+ "\" is null or empty.";

		if (exMsg.length() > 0)
			throw new SSOException(exMsg);
	}

	/**
	 * Gets the cas assertion.
	 *
	 * @return the cas assertion
	 */
	public Assertion getCasAssertion() {
		return casAssertion;
	}
}
