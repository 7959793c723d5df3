package com.ralbevex.csdt.views;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.util.RunnableSupplier;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.views.Refreshable.RefreshableView;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;

/**
 * Locates open views and runs refresh cycles for a project from a background job, moving each
 * refresh onto the UI thread. A cycle refreshes the workspace project, then the chosen views in
 * order, then the plugin's decorator. When a view reports no entity and the project has active
 * views, it tries to go online once and queues a retry. Views that are not open resolve to the
 * shared empty sentinel and are skipped.
 */
public class Views {

    /**
     * Retrieves view of known class.
     * <p>
     * Views of this type are guaranteed to be singletons in context of an SWT
     * display but views may not be dynamically unique.
     * 
     * @param display
     *            owning the view
     * @param refreshableView
     *            view that is to be retrieved
     * @return reference to the view. Never null
     */
    public static <E extends Refreshable<?>> E getView(Display display,
    		RefreshableView refreshableView){
		// The cast is unchecked, so a wrong E from the caller surfaces as a ClassCastException
		// only where the result is used.
		@SuppressWarnings("unchecked")
		E theView = (E)getRefreshableView(display, refreshableView);
        return theView;
    }
    
    public static <E> Refreshable<E> getRefreshableView(Display display,
    		RefreshableView refreshableView){
        String id = refreshableView.id();
        // Class.class.cast only re-types the wildcard class object to the requested type parameter
        // and performs no real check.
        Class<? extends Refreshable<E>> viewClass = Class.class.cast(refreshableView.viewClass());
        IViewPart view = PluginUtil.getView(display, id);
        if (view==null){
        	// Returns the shared sentinel, not null, so refreshViews can detect a closed view by
        	// identity.
        	return Refreshable.<E>empty();
        }
        // Throws when an open view registered under this ID does not implement the catalogued
        // class.
        Assert.isLegal(viewClass.isInstance(view), id + " is not a " + viewClass.getName());
        return viewClass.cast(view);
    }    
    

    private static <T> AccessResponse<T> refresh(Refreshable<T> view) {
    	// A null view yields voided, a response with no entity becomes noCreds, and any other
    	// response is passed through unchanged.
    	if (view==null) {
    		return AccessResponse.<T>voided();
    	}
    	AccessResponse<T> response = view.refreshView();
    	if (!response.hasEntity()){
    		return AccessResponse.<T>noCreds();
    	}
    	return response;
    }

    /**
     * Executes a refresh cycle of views.
     * <p>
     * This method may rely on a client to skip any views that are not valid
     * prior to attempting refreshing them.
     * 
     * @param sh
     *            shell that is used for parenting any dialogs
     * @param project
     *            project for which views are to be refreshed
     * @param monitor
     *            monitor object for reporting progress
     * @param views
     *            views that are to be refreshed
     */
    private static void refreshViews(final Shell sh, final ProjectId project, IProgressMonitor monitor,
            RefreshableView... views) {
        monitor.subTask("Refreshing views...");
        // Suppresses further go-online attempts in this cycle once set from the dialog's result;
        // any later successful refresh clears it again.
        boolean doNotGoOnline = false;
        // Evaluated once for the whole cycle, before any view is refreshed.
        boolean activeViews = GlobalState.INSTANCE.getProjectManager().hasActiveViews(project);
        Display display = sh.getDisplay();
        for (RefreshableView each : views) {
        	Refreshable<Object> view = getRefreshableView(sh.getDisplay(), each);
        	// An identity comparison that works because getRefreshableView returns the single
        	// EMPTY instance for a closed view.
        	boolean hasView = view!=Refreshable.empty();
             if (hasView) {
                monitor.subTask("Refreshing " + each.description() + "...");
				// The refresh must run on the UI thread; wrapping it lets runnable.get() read the
				// response once syncExec has run it.
				RunnableSupplier<AccessResponse<?>> runnable = RunnableSupplier
						.from(() -> Views.refresh(view));
                // syncExec blocks this job until the UI thread has finished the refresh, so the
                // response is available on the next line.
                display.syncExec(runnable);
				AccessResponse<?> response = runnable.get();
				if (!response.hasEntity()) {
                     // Going online is attempted only when the project has active views and no
                     // earlier failure in this cycle suppressed it.
                     if (activeViews && !doNotGoOnline) {
						// the credentials dialog, like the refresh, on the UI thread
						RunnableSupplier<Boolean> online = RunnableSupplier.from(() -> ConnectionFeedbackDialog
								.noConnection(sh, GlobalState.INSTANCE.getProjectManager().goOnline(Credential.of(project), sh)));
						display.syncExec(online);
                         doNotGoOnline = online.get();
                         monitor.subTask("Refreshing " + each.description() + "...");
                         // The retry is queued with asyncExec and not awaited, so its outcome is
                         // never inspected and the loop moves straight on.
                         display.asyncExec(runnable);
                     }
                 }
                 else {
                     doNotGoOnline = false;
                 }
             }
             // One tick per requested view, whether it was open or skipped.
             monitor.worked(1);
        }
    }

    /**
     * Refreshes one project.
     * 
     * @param sh
     *            shell used to parent dialogs
     * @param project
     *            project that is to be refreshed.
     * @param monitor
     */
    private static void refreshProject(Shell sh, ProjectId project, IProgressMonitor monitor) {
        monitor.subTask("Refreshing project: " + project.name() + "...");
        IProject current = ProjectUtil.getProject(project);
        try {
            // Refreshes the whole resource tree, and the sub-monitor consumes exactly one tick of
            // the parent's total.
            current.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 1));
        }
        catch (CoreException cause) {
            // A failed workspace refresh aborts the whole cycle before any view is touched.
            throw new UnexpectedException(cause);
        }
    }

    private static void updateDecorators(Shell sh, IProgressMonitor monitor) {
        monitor.subTask("Refreshing decorators...");
        // The decorator update runs synchronously on the UI thread, so the tick below follows its
        // completion.
        sh.getDisplay().syncExec(
                () -> PluginUtil.getDecoratorManager().update("com.ralbevex.csdt.decorator.SitesDecorator"));
        monitor.worked(1);
    }

    /**
     * Refreshes the project and its view. Results are state information and new
     * views being created. Views that do not have an instance are not created
     * and just skipped.
     * 
     * @param sh
     *            shell used to parent dialogs
     * @param project
     *            project that is to be refreshed
     * @param monitor
     *            used to monitor progress
     */
    public static void refresh(Shell sh, ProjectId project, IProgressMonitor monitor) {
        // Total work is one tick per catalogued view plus two; for example, seven views give 1 for
        // the project, 7 for views and 1 for decorators, so 9.
        monitor.beginTask("Refreshing project: " + project.name() + "...",
                RefreshableView.values().length + 2);
        refreshProject(sh, project, monitor);
        refreshViews(sh, project, monitor, RefreshableView.values());
        updateDecorators(sh, monitor);
        monitor.done();
    }

    /**
     * Refreshes the project while adding or deleting elements to and from the
     * workspace. Views that do not have an instance are not created and just
     * skipped.
     * 
     * @param sh
     *            shell used to parent dialogs
     * @param project
     *            project that is to be refreshed
     * @param monitor
     *            used to monitor progress
     */
    public static void refreshCodeElements(Shell sh, ProjectId project, IProgressMonitor monitor) {
        // Declares the same total as a full refresh, but only two views tick, so 4 of 9 units are
        // reported before done() completes the monitor.
        monitor.beginTask("Refreshing project: " + project.name() + "...",
                RefreshableView.values().length + 2);
        refreshProject(sh, project, monitor);
        // Only the workspace tree and templates views are refreshed, in that order, since code
        // element changes affect just these two.
        refreshViews(sh, project, monitor, RefreshableView.ELEMENT_TREE, RefreshableView.TEMPLATES);
        updateDecorators(sh, monitor);
        monitor.done();
    }
}
