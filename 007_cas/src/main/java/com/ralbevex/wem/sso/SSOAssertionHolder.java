/*
 * Keeps the provider's assertion for the request being handled by the current thread. The SSO
 * filter clears it at the start of each request and sets it once the user is validated.
 */
package com.ralbevex.wem.sso;

public final class SSOAssertionHolder {

	private static final ThreadLocal<Object> ASSERTION = new ThreadLocal<Object>();

	private SSOAssertionHolder() {
	}

	public static void set(Object assertion) {
		ASSERTION.set(assertion);
	}

	public static Object get() {
		return ASSERTION.get();
	}
}
