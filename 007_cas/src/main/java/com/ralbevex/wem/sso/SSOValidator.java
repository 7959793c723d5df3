/*
 * Wraps the provider-specific ticket validator (for CAS a TicketValidator), so callers can hand it
 * back to the provider's validate method without knowing its type.
 */
package com.ralbevex.wem.sso;

public class SSOValidator {

	private final Object customValidator;

	public SSOValidator(Object customValidator) {
		this.customValidator = customValidator;
	}

	public Object getCustomValidator() {
		return customValidator;
	}
}
