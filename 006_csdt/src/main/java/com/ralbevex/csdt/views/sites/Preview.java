/*
 * Browser view for previewing the current project's site. Unlike the other sites views it is
 * navigable and not read-only. It auto-reloads only when the configuration holds a non-blank
 * preview URL. On creation, a project reporting none() gets noProject(); any other project shows
 * the SS URL in the URL box.
 */
package com.ralbevex.csdt.views.sites;

import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.HttpUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.views.AbstractSitesView;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

public class Preview extends AbstractSitesView<Preview> {
	public static final String ID = "com.ralbevex.csdt.views.sites.Preview";

	/**
	 * The preview URL is different from the Sites UI's URL, this
	 * determines if the project has a preview url in it's configuration. If
	 * that exists, we load that into the browser, otherwise we just put the
	 * satellite server URL into the URL box of the browser, and we clear the
	 * browser's body.
	 */
	private boolean hasPreviewUrl(ProjectId project) {
		// Both checks are needed, because the property can exist while its value is blank, and
		// isNotBlank rejects null, empty and whitespace-only values.
		return getProjectManager().propertyExists(project, Configuration.PREVIEW_URL)
				&& StringUtils.isNotBlank(viewUrl());
	}

	@Override
	public AccessResponse<Boolean> refreshView() {
	    // The base refresh runs first and its response is returned unchanged. The branch below
	    // only changes what the browser shows afterwards.
	    AccessResponse<Boolean> fromSuper = super.refreshView();
		if (hasPreviewUrl(getProject())) {
			getBrowser().setUrl(viewUrl());
		} else {
			getBrowserWidget().urlControl().setText(HttpUtil.getSSUrl(getProject()));
			clear();
		}
		return fromSuper;
	}

	@Override
	protected Preview self() {
		return this;
	}


	@Override
	public void createPartControl(Composite c) {
		super.createPartControl(c);
		if (!getProject().none()) {
			getBrowserWidget().urlControl().setText(HttpUtil.getSSUrl(getProject()));
		} else {
			noProject();
		}
	}

	@Override
	public boolean isNavigable() {
		return true;
	}

	@Override
	public boolean isReadOnlyView() {
		return false;
	}

	@Override
	protected String viewId() {
		return Preview.ID;
	}

	@Override
	protected boolean autoReloadable() {
		return hasPreviewUrl(getProject());
	}

	@Override
	protected String viewUrl() {
		// This returns the raw property value, so callers use hasPreviewUrl to decide whether it
		// can be loaded.
		return getProjectManager().getProperty(getProject(), Configuration.PREVIEW_URL);
	}	
}
