/*
 * Shows the project's workspace data store entries as a tree, with a read-only summary pane
 * beneath it. createPartControl builds the tree and the summary, binds collapse and expand
 * commands, attaches listeners and then calls refreshView once. refreshView binds the viewer to
 * the current project and fetches device groups and the listing. It then has refreshTree rebuild
 * the node tree while keeping the user's expanded branches. Each action and listener works on the
 * same ElementTreeViewer instance, and SelectionChange is handed the summary pane.
 */
package com.ralbevex.csdt.views.elementtree;

import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.util.services.ListDSUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.service.DeviceGroups;
import com.ralbevex.csdt.views.Refreshable;
import com.ralbevex.csdt.views.elementtree.listeners.ContextMenu;
import com.ralbevex.csdt.views.elementtree.listeners.DoubleClick;
import com.ralbevex.csdt.views.elementtree.listeners.SelectionChange;
import com.ralbevex.csdt.views.treeview.ContentProvider;
import com.ralbevex.csdt.views.treeview.FilteringStrategy;
import com.ralbevex.csdt.views.treeview.Node;
import com.ralbevex.csdt.views.treeview.NodeDecorator;
import com.ralbevex.csdt.views.treeview.ViewStrategy;

import java.util.List;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.handlers.CollapseAllHandler;
import org.eclipse.ui.handlers.ExpandAllHandler;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

public class ElementTreeView extends ViewPart implements Refreshable<Void> {
	public static final String ID = "com.ralbevex.csdt.views.elementtree.ElementTreeView";

	/**
	 * Created in createPartControl, and every other method uses it directly, so none of them may
	 * run before the part control is built.
	 */
	private ElementTreeViewer viewer;

	/**
	 * Read-only pane under the tree; refreshTree writes a hint into it, and the selection listener
	 * is given the same widget.
	 */
	private Text summary;

	@Override
	public String id() {
		return ID;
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
		// The tree control's shell is handed to the device-group request.
		Shell shell = viewer.getControl().getShell();

		// The viewer is rebound to whatever project is current, so a refresh also follows a switch
		// of project.
		ProjectId project = ProjectId
				.from(GlobalState.INSTANCE.getProjectManager().getCurrentProject());

		viewer.setProject(project);

		boolean activatedAtLeastOnce = GlobalState.INSTANCE.getProjectManager()
				.hasActiveViews(project);

		// A project with no active views, or one whose device groups cannot be fetched, gets an
		// emptied tree and a noCreds response rather than an error; the summary then shows the
		// no-data hint.
		if (!activatedAtLeastOnce) {
			refreshTree(viewer.setEmpty(), summary);
			return AccessResponse.noCreds();
		} else {
			AccessResponse<DeviceGroups> deviceGroups = RestProvider
					.getAllDeviceGroups(shell, viewer.getProject());

			if (!deviceGroups.hasEntity()) {
				refreshTree(viewer.setEmpty(), summary);
				return AccessResponse.noCreds();
			}

			// The listing is read only after the device groups succeed, and both are set before
			// refreshTree, because build passes the groups to the view strategy.
			List<DataStoreEntry> data = ListDSUtil.getDataStoreListing(viewer
					.getProject());

			refreshTree(viewer.setDeviceGroups(deviceGroups.entity()).setData(
					data), summary);
		}
		// Reached only on the successful path; callers tell the two outcomes apart by the kind of
		// response.
		return AccessResponse.voided();
	}

	private void refreshTree(ElementTreeViewer tree, Text summary) {

		// Expanded paths are captured before setInput replaces the model and restored after
		// refresh, so open branches survive a rebuild wherever matching paths still exist.
		TreePath[] expandedPathsBeforeRefresh = tree.getExpandedTreePaths();

		// The comparator is reapplied on every refresh so that sorting follows the current view
		// strategy.
		tree.setComparator(tree.getViewStrategy().getViewerComparator());

		Node<DataStoreEntry> root = tree.build();

		tree.setInput(root);
		tree.refresh();

		tree.setExpandedTreePaths(expandedPathsBeforeRefresh);

		// The hint depends only on whether the rebuilt root has any children.
		summary.setText((root.hasChildren() ? "Please select an element from the tree to view its properties."
				: "No data in the workspace tree? Either your connection to WebCenter Sites is not established, or you have no elements in the workspace. To add elements to the workspace create a Template or CSElement from Eclipse, or use Sync to bring existing Sites data into the workspace. Don't forget to refresh the element tree!"));

		tree.getTree().setFocus();
	}

	@Override
	public void createPartControl(Composite parent) {
		// createTreeControl runs before createSummaryControl so the tree becomes the upper pane;
		// weights 3 and 1 give it 3 of 4 parts, about 75 percent of the height.
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));

		createTreeControl(sash);
		createSummaryControl(sash);
		sash.setWeights(new int[] { 3, 1 });

		// The toolbar handlers and listeners use the viewer and summary, so they come after both
		// controls exist, and refreshView runs last to fill the tree.
		createToolbar();

		addListeners();

		refreshView();
	}

	private void createTreeControl(Composite parent) {
		// The tree starts unfiltered and grouped by site.
		viewer = new ElementTreeViewer(parent, SWT.BORDER)
				.setFilter(FilteringStrategy.ALL).setViewStrategy(
						ViewStrategy.BY_SITES);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new NodeDecorator());

		GridData gridData = new GridData(GridData.FILL_BOTH);
		viewer.getControl().setLayoutData(gridData);

	}

	private void createSummaryControl(SashForm sash) {
		summary = new Text(sash, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP
				| SWT.MULTI);
		summary.setEditable(false);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		summary.setLayoutData(gridData);
		summary.setForeground(new Color(sash.getDisplay(), new RGB(0, 0, 0)));
	}

	private void createToolbar() {

		IWorkbenchPartSite site = getSite();
		// Without a site or a handler service, the collapse and expand commands are simply left
		// unbound.
		if (site != null) {
			IHandlerService handlerService = (IHandlerService) site
					.getService(IHandlerService.class);
			if (handlerService != null) {
				IHandler collapseAllHandler = new CollapseAllHandler(viewer);
				handlerService.activateHandler(
						IWorkbenchCommandConstants.NAVIGATE_COLLAPSE_ALL,
						collapseAllHandler);

				IHandler expandAllHandler = new ExpandAllHandler(viewer);
				handlerService.activateHandler(
						IWorkbenchCommandConstants.NAVIGATE_EXPAND_ALL,
						expandAllHandler);
			}
		}
	}

	private void addListeners() {
		viewer.addDoubleClickListener(new DoubleClick());
		viewer.addSelectionChangedListener(new SelectionChange(summary));
		viewer.getControl().setMenu(contextMenu());
	}

	private Menu contextMenu() {
		MenuManager manager = new MenuManager();
		// Remove-all-when-shown empties the menu every time it opens, so the ContextMenu listener
		// adds its items anew on each opening.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new ContextMenu().setTree(viewer));
		return manager.createContextMenu(viewer.getControl());
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
