/*
 * Sites view that opens the Sites UI welcome page. Its URL is the base URL of Credential.empty for
 * the current project followed by "/wem/ralbevex/wem/Welcome".
 */
package com.ralbevex.csdt.views.sites;

import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.views.AbstractSitesView;

public class SitesUIView extends AbstractSitesView<SitesUIView> {
	public static final String ID = "com.ralbevex.csdt.views.sites.SitesUIView";

	@Override
	protected String viewId() {
		return SitesUIView.ID;
	}

	@Override
	protected String viewUrl() {
		return Credential.empty(getProject()).getBaseUrl() + "/" + "wem/ralbevex/wem/Welcome";
	}

	@Override
	protected SitesUIView self() {
		return this;
	}
}
