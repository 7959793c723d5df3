/*
 * Makes and reads X-CSRF-Token values: a session id or ticket encrypted with the general key, so
 * only servers sharing the installation's keys can make or read them.
 */
package com.ralbevex.security.util;

import com.ralbevex.security.common.SecurityBasis;

public final class CSRFUtility {
	private CSRFUtility() {
	}

	public static String encrypt(String value) {
		SecurityBasis basis = SecurityBasis.getInstance();
		return basis.getSecurityCrypto().encrypt(value, basis.getGeneralSecurityKeys().getPrivateKey());
	}

	/** @throws IllegalStateException when the token was not made with this installation's keys */
	public static String decrypt(String token) {
		SecurityBasis basis = SecurityBasis.getInstance();
		return basis.getSecurityCrypto().decrypt(token, basis.getGeneralSecurityKeys().getPrivateKey());
	}
}
