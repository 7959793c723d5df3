/*
 * Shows the templates of the current project as a tree, grouped by device group, and rebuilds it
 * whenever the project or the grouping changes. createPartControl builds the viewer, registers the
 * collapse-all and expand-all handlers, attaches the listeners, then does a first refresh. Each
 * refresh fetches the device groups over REST and the data-store listing, hands both to the viewer
 * through chained setters, and then has refreshTree rebuild the node tree. Every method depends on
 * the viewer field, which exists only after createPartControl.
 */
package com.ralbevex.csdt.views.templatestree;

import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.util.services.ListDSUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.service.DeviceGroups;
import com.ralbevex.csdt.views.Refreshable;
import com.ralbevex.csdt.views.templatestree.listeners.ContextMenu;
import com.ralbevex.csdt.views.templatestree.listeners.DoubleClick;
import com.ralbevex.csdt.views.treeview.ContentProvider;
import com.ralbevex.csdt.views.treeview.FilteringStrategy;
import com.ralbevex.csdt.views.treeview.Node;
import com.ralbevex.csdt.views.treeview.NodeDecorator;
import com.ralbevex.csdt.views.treeview.ViewStrategy;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;

import java.util.List;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.handlers.CollapseAllHandler;
import org.eclipse.ui.handlers.ExpandAllHandler;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

public class TemplatesView extends ViewPart implements Refreshable<Void> {
	public static final String ID = "com.ralbevex.csdt.views.templatestree.TemplatesView";
	/**
	 * Created in createTreeControl. Every other method dereferences it, so none of them may run
	 * before the part control exists.
	 */
	private TemplatesViewer viewer;

	/**
	 * Rebuilds with DEVICE_GROUP_LEAF_NODES, the same strategy the viewer starts with in
	 * createTreeControl.
	 */
	public void groupBySites() {
		refreshView(ViewStrategy.DEVICE_GROUP_LEAF_NODES);
	}

	public void groupByDeviceGroups() {
		refreshView(ViewStrategy.BY_DEVICE_GROUP);
	}

	@Override
	public String id() {
		return TemplatesView.ID;
	}

	@Override
	public String toString() {
		return id();
	}

	@Override
	public ProjectId getProject() {
		return viewer.getProject();
	}

	@Override
	public AccessResponse<Void> refreshView() {
		final Shell shell = viewer.getControl().getShell();
		// Rebinds the viewer to the project manager's current project on every refresh, so the
		// later calls and getProject all report that project.
		final ProjectId project = ProjectId.from(GlobalState.INSTANCE.getProjectManager().getCurrentProject());
		this.viewer.setProject(project);

		final boolean activatedAtLeastOnce = GlobalState.INSTANCE.getProjectManager().hasActiveViews(project);
		// When the project manager reports no active views for the project, the tree is cleared
		// and a no-credentials response is returned without any server call.
		if (!activatedAtLeastOnce) {
			refreshTree(viewer.setEmpty());
			return AccessResponse.noCreds();
		}

		final AccessResponse<DeviceGroups> deviceGroups = RestProvider.getAllDeviceGroups(shell, this.viewer.getProject());
		// Both early exits empty the tree, so entries from an earlier project or listing do not
		// stay visible.
		if (!deviceGroups.hasEntity()) { // no connectivity, no nothing
			refreshTree(viewer.setEmpty());
			return AccessResponse.noCreds();
		}

		final List<DataStoreEntry> data = ListDSUtil.getDataStoreListing(this.viewer.getProject());
		// Device groups are set along with the data because build passes them to the strategy for
		// every entry.
		refreshTree(viewer.setDeviceGroups(deviceGroups.entity()).setData(data));
		return AccessResponse.voided();
	}

	/**
	 * Unlike the public refreshView, this does not re-read the current project. On a failed
	 * connection it lets ConnectionFeedbackDialog give feedback and leaves the existing tree
	 * unchanged.
	 */
	private void refreshView(final ViewStrategy strategy) {
		final Shell shell = this.viewer.getControl().getShell();

		final AccessResponse<DeviceGroups> deviceGroups = RestProvider.getAllDeviceGroups(shell, viewer.getProject());
		if (ConnectionFeedbackDialog.noConnection(shell, deviceGroups)) {
			return;
		}
		final List<DataStoreEntry> data = ListDSUtil.getDataStoreListing(this.viewer.getProject());
		refreshTree(viewer.setViewStrategy(strategy).setDeviceGroups(deviceGroups.entity()).setData(data));

	}

	private void refreshTree(final TemplatesViewer tree) {
		// Expanded paths are captured before the input is replaced and restored after refresh, so
		// a rebuild does not collapse what the user had open.
		final TreePath[] expandedPathsBeforeRefresh = tree.getExpandedTreePaths();
		final Node<DataStoreEntry> root = tree.build();
		tree.setInput(root);
		// The comparator is read again each time because groupBySites and groupByDeviceGroups can
		// switch the strategy.
		tree.setComparator(tree.getViewStrategy().getViewerComparator());
		tree.refresh();
		tree.setExpandedTreePaths(expandedPathsBeforeRefresh);
		tree.getTree().setFocus();
	}

	/**
	 * This is the entry point.
	 */
	@Override
	public void createPartControl(final Composite parent) {
		// Order matters: the viewer must exist before handlers and listeners bind to it, and the
		// first refresh needs the viewer's control for its shell.
		this.createTreeControl(parent);
		this.createToolbar();
		this.addListeners();
		this.refreshView();
	}

	private void createTreeControl(final Composite parent) {
		this.viewer = new TemplatesViewer(parent, SWT.BORDER)
				.setViewStrategy(ViewStrategy.DEVICE_GROUP_LEAF_NODES)
				.setFilter(FilteringStrategy.TEMPLATES_ONLY);
		this.viewer.setContentProvider(new ContentProvider());
		this.viewer.setLabelProvider(new NodeDecorator());
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		this.viewer.getControl().setLayoutData(gridData);
	}

	private void addListeners() {
		this.viewer.addDoubleClickListener(new DoubleClick());
		this.viewer.getControl().setMenu(contextMenu());
	}

	private Menu contextMenu() {
		final MenuManager menuMgr = new MenuManager();
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new ContextMenu(this.viewer));
		return menuMgr.createContextMenu(this.viewer.getControl());
	}

	private void createToolbar() {
		// Without a site or a handler service, the method returns without registering the
		// collapse-all and expand-all handlers.
		final IWorkbenchPartSite site = getSite();
		if (site == null) {
			return;
		}
		final IHandlerService handlerService = (IHandlerService) site.getService(IHandlerService.class);
		if (handlerService == null) {
			return;
		}

		// The handlers are bound to the workbench's standard collapse-all and expand-all command
		// ids and act on this viewer.
		final IHandler collapseAllHandler = new CollapseAllHandler(this.viewer);
		handlerService.activateHandler("org.eclipse.ui.navigate.collapseAll", collapseAllHandler);
		final IHandler expandAllHandler = new ExpandAllHandler(this.viewer);
		handlerService.activateHandler("org.eclipse.ui.navigate.expandAll", expandAllHandler);
	}

	@Override
	public void setFocus() {
		this.viewer.getControl().setFocus();
	}
}
