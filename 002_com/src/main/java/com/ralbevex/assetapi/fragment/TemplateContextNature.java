/*
 * Holds the ICS taken from a ContextProvider and a flag saying whether a site was chosen
 * explicitly. getSite reads the ICS "site" variable, so setInContext must be called before
 * getSite.
 */
package com.ralbevex.assetapi.fragment;

import COM.AldeNo.Interfaces.ContextProvider;
import COM.AldeNo.Interfaces.ICS;

/**
 * Holds the template context of a fragment: the current ICS context and
 * whether a user-specified site is used.
 *
 */
class TemplateContextNature {

	private ICS context;

	private boolean useSpecifiedSite;

	void setInContext(ContextProvider<ICS> provider) {
		// Keeps only the ICS from the provider, not the provider itself.
		context = provider.getContext();
	}

	void useSpecifiedSite(boolean useSpecifiedSite) {
		this.useSpecifiedSite = useSpecifiedSite;
	}

	boolean usesSpecifiedSite() {
		return useSpecifiedSite;
	}

	String getSite() {
		return context.GetVar("site");
	}

}
