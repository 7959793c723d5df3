/*
 * Renders a view's content by loading a page from the server into the embedded browser and
 * implements the refresh contract for it. Both createPartControl and refreshView go through
 * loadPage, which delegates to loadViewAfterLogin. On each failure path the error page is shown
 * and a no-credentials response is returned. Subclasses supply viewId and viewUrl, and may turn
 * off automatic loading through autoReloadable.
 */
package com.ralbevex.csdt.views;

import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.server.ServerAccess;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.widgets.Browser;

import org.eclipse.swt.widgets.Composite;

/**
 * Provides default superclass implementation for rendering a view's content.
 * <p>
 * By default this class assumes the following about a view:
 * <ul>
 * <li>Presentation is based on HTML and JavaScript
 * <li>Content is retrieved from a remote Ralbevex server
 * </ul>
 * See ControllersView for more info.
 */
public abstract class AbstractSitesView<T extends AbstractSitesView<T>>
		extends BrowserBasedView<T> implements Refreshable<Boolean> {

	public AbstractSitesView() {
		// empty
	}
	
	/**
	 * The view's identity is the server view ID, so the Refreshable id and the string form both
	 * come from the subclass's viewId.
	 */
	@Override
	public String id() {
		return viewId();
	}
	
	@Override
	public String toString() {
		return id();
	}
	/* (non-Javadoc)
	 * @see com.ralbevex.csdt.views.Refreshable#refreshView()
	 */
	@Override
	public AccessResponse<Boolean> refreshView(){
		// The current project is read again on every refresh rather than reusing the one captured
		// at construction, so a project switch is picked up here.
		ProjectId project = ProjectId.from(GlobalState.INSTANCE.getProjectManager().getCurrentProject());
		setProject(project);
		// The browser widget must already exist, so refreshView is meaningful only after
		// createPartControl has run.
		return loadPage(getProject(), getBrowserWidget());		
	}

	@Override
	public void createPartControl(Composite c) {
		super.createPartControl(c);
		// The first load uses the project captured by the superclass constructor, not a freshly
		// read one.
		loadPage(getProject(), getBrowserWidget());
	}
	
	/**
	 * Callers only ever get a TRUE or a no-credentials response from here, never the inner
	 * response itself.
	 */
	private AccessResponse<Boolean> loadPage(ProjectId project, Browser browser) {
		AccessResponse<Boolean> response = loadViewAfterLogin(project, browser);
		// When the inner call already failed, error() has run once and runs again here before the
		// same no-credentials result is returned.
		if (!response.hasEntity()){
			error();
			return AccessResponse.noCreds();
		}
		return AccessResponse.TRUE();
	}		
	
	private AccessResponse<Boolean> loadViewAfterLogin(ProjectId project, Browser browser){
		// A view that opts out of auto-reload reports success without contacting the server,
		// leaving the browser with whatever it was created with.
		if (!autoReloadable()){
			return AccessResponse.TRUE();
		}
		// Without active views for the project, the server is not contacted at all and the error
		// or no-project page is shown instead.
		boolean activated = GlobalState.INSTANCE.getProjectManager().hasActiveViews(project);
		if (!activated){
			error();
			return AccessResponse.noCreds();
		}
		// Credentials are derived from the project, and the server view is addressed by both the
		// subclass's view ID and its start URL.
		AccessResponse<Boolean> response = ServerAccess.INSTANCE.loadServerView(browser, Credential.of(project), viewId(), viewUrl());
		if (!response.hasEntity()){
			error();
			return AccessResponse.noCreds();
		}
		return AccessResponse.TRUE();				
	}

	@Override
	public boolean isNavigable() {
		// These views show server-driven pages, so navigation buttons and editing are not offered.
		return false;
	}
	
	@Override
	public boolean isReadOnlyView() {
		return true;
	}

	//--------------------------------------------------
	// Methods that subclasses may override
	//--------------------------------------------------
	/**
	 * Indicates whether the view loads its server content automatically.
	 * @return true if the server view is loaded, otherwise false
	 */
	protected boolean autoReloadable() {
		// Defaults to loading server content on creation and on every refresh.
		return true;
	}

	//--------------------------------------------------
	// Methods that subclasses should override
	
	/**
	 * The server view is either a collection of static content that
	 * support links that work on the server of follow program logic
	 * in supporting dynamic content. 
	 * <p>
	 * Views and corresponding server views have
	 * a one to one relationship.
	 * @return view ID.
	 */
	protected abstract String viewId();
	/**
	 * Provides start URL for the site view. 
	 * @return start URL for the site view
	 */
	protected abstract String viewUrl();
}
