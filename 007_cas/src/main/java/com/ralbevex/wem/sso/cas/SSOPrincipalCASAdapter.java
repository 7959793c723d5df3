/*
 * Exposes a CAS attribute principal through the SSOPrincipal interface, taking the name straight
 * from it and the distinguished name, display name and email from its attribute map under fixed
 * keys. The string getters cast the attribute value, so a non-String value under one of these keys
 * throws ClassCastException and a missing key gives null.
 */
package com.ralbevex.wem.sso.cas;

import com.ralbevex.wem.sso.SSOPrincipal;
import com.ralbevex.wem.sso.cas.validator.AttributePrincipal;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class SSOPrincipalCASAdapter.
 */

public class SSOPrincipalCASAdapter implements SSOPrincipal, Serializable {

	private static final long serialVersionUID = 7556208457470685500L;
	private static final Log log = LogFactory
			.getLog("oracle.wcsites.wem.sso.cas.adapter");
	/**
	 * SSOAssertionCASAdapter requires non-blank values under the DN and display-name keys; email
	 * is not checked.
	 */
	public static final String CAS_DN_ATTRIBUTE_KEY = "distinguishedName";
	public static final String CAS_DISPLAYNAME_ATTRIBUTE_KEY = "displayName";
	public static final String CAS_EMAIL_ATTRIBUTE_KEY = "email";
	private AttributePrincipal casPrinsipal;

	
	/**
	 * Instantiates a new sSO principal cas adapter.
	 *
	 * @param principal the principal
	 */
	public SSOPrincipalCASAdapter(AttributePrincipal principal) {
		if (log.isTraceEnabled())
			log.trace("SSOPrincipalCASAdapter(principal=" + principal + ")");
		casPrinsipal = principal;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOPrincipal#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String name) {
		return casPrinsipal.getAttributes().get(name);
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOPrincipal#getAttributes()
	 */
	public Map<String, Object> getAttributes() {
		return casPrinsipal.getAttributes();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOPrincipal#getDN()
	 */
	public String getDN() {
		// Reads from the wrapped principal on each call.
		return (String) getAttribute(CAS_DN_ATTRIBUTE_KEY);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOPrincipal#getDisplayName()
	 */
	public String getDisplayName() {
		return (String) getAttribute(CAS_DISPLAYNAME_ATTRIBUTE_KEY);
	}
	
	/* (non-Javadoc)
	 * @see com.ralbevex.wem.sso.SSOPrincipal#getEmail()
	 */
	public String getEmail() {
		return (String) getAttribute(CAS_EMAIL_ATTRIBUTE_KEY);
	}
	
	public String getName() {
		return this.casPrinsipal.getName();
	}

}
