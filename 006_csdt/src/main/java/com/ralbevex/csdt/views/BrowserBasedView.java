/*
 * Base for Eclipse views whose content is an embedded browser, tracking the project the view
 * shows. The constructor captures the current project from the global project manager, and
 * subclasses may replace it through the fluent setProject. createPartControl must run before any
 * method that touches the browser, since the widget is created only there. Shared helpers write
 * fixed pages into the browser for the cleared, no-project and error states.
 */
package com.ralbevex.csdt.views;

import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.projects.ProjectManager;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.enumeration.ContentTemplates;
import com.ralbevex.csdt.widgets.Browser;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Base class to render a view and to provide common SWT handling methods.
 */
public abstract class BrowserBasedView<T extends BrowserBasedView<T>> extends ViewPart {
	/**
	 * Null until createPartControl runs; every browser helper below dereferences it.
	 */
	private Browser browser;
	/**
	 * Text resource.
	 */
	private static final String ERROR_CONTENT = ContentTemplates.ERROR_CONTENT.defaultContent();
	/**
	 * Text resource.
	 */
	private final static String NO_PROJECT_CONTENT = ContentTemplates.NO_PROJECT_CONTENT.defaultContent();
	
	private final ProjectManager projectManager;
	/**
	 * Starts as the project current at construction and changes only through setProject.
	 */
	private ProjectId project ;

	public BrowserBasedView() {
		this.projectManager = GlobalState.INSTANCE.getProjectManager();
		this.project = ProjectId.from(projectManager.getCurrentProject());
	}
	/**
	 * @return the projectManager
	 */
	protected ProjectManager getProjectManager() {
		return projectManager;
	}

	/**
	 * Returns the concrete subclass through self() so calls can be chained without a cast.
	 */
	public T setProject(ProjectId project) {		
		this.project = project;
		return self();
	}
	protected abstract T self();
	public ProjectId getProject(){
		return project;
	}
	
	protected Browser getBrowserWidget(){
		return browser;
	}

	/**
	 * Unwraps the plugin's Browser wrapper to the underlying SWT control used by the text helpers.
	 */
	public org.eclipse.swt.browser.Browser getBrowser() {
	    return browser.browserControl();
	}

	public void createPartControl(Composite parent) {
		this.browser = Browser.create(this, parent);		
	}

	public void setFocus() {
		getBrowser().setFocus();
	}

	protected void clear() {		
		getBrowser().setText("");
	}

	/**
	 * Applies default text for a content request when a project does not yet exist.
	 */
	protected void noProject() {
		getBrowser().setText(NO_PROJECT_CONTENT);
	}

	/**
	 * Applies default text for a content request when the server is not available.
	 */
    protected void error() {
    	ProjectId currentProject = getProject();
    	// A view with no project gets the no-project page instead of an error naming a project.
    	if (currentProject.none()){
            	noProject();
            	return;
    	}
		// The project name is substituted into the error template, so the message identifies which
		// project could not be served.
		getBrowser().setText(Constants.replaceParams(ERROR_CONTENT, getProject().name()));
    }	
	/**
	 * Indicates whether the view renders server-based content.
	 * @return true if the view is read-only, otherwise false.
	 */
	public boolean isReadOnlyView() {
		// Default for plain browser views; server-backed subclasses override this to true.
		return false;
	}
	/**
	 * Indicates whether the view is supplied with navigation capabilities.
	 * @return true if navigation is provided for the view, otherwise false.
	 */
	public boolean isNavigable(){
		return true;
	}
}
