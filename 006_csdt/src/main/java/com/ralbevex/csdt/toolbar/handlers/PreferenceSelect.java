/*
 * Builds the project-switch menu each time it is shown: fill walks the project manager's projects,
 * adds a radio item for each that passes the Sites-project check, and pre-selects the current one.
 * Selecting an item opens that project on a worker thread under a non-cancelable progress dialog,
 * then refreshes the views on the UI thread. isDynamic applies the handlers' rule that some
 * project must be configured, offering the configuration dialog when none is.
 */
package com.ralbevex.csdt.toolbar.handlers;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.projects.ProjectManager;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.views.Refreshable;
import com.ralbevex.csdt.views.Views;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

/*
 * Fills a menu with one radio item per Sites project, labelled with the project and its instance;
 * selecting an item switches to that project.
 */
public class PreferenceSelect extends ContributionItem implements IWorkbenchContribution {

	public PreferenceSelect() {
		super();
	}

	/**
	 * Each call may have a side effect: with no project configured it opens the configuration
	 * dialog, and it reports dynamic only if that dialog ends with OK. The assertion fails when no
	 * shell is active.
	 */
	public boolean isDynamic() {
		final Shell shell = Display.getDefault().getActiveShell();
		Assert.isNotNull(shell);
		return GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured()
				|| ProjectUtil.configureAProject(shell) == Window.OK;
	}

	@Override
	public void initialize(IServiceLocator serviceLocator) {
	}

	@Override
	public void fill(final Menu menu, int index) {
		final Shell shell = menu.getShell();
		// Ticks for refreshing views: 2 plus one per RefreshableView. With three views that is 5,
		// and the switch task totals 1 + 5 = 6 units, the extra one covering opening the project.
		int refreshWork = 2 + Refreshable.RefreshableView.values().length;
		final ProjectManager manager = GlobalState.INSTANCE.getProjectManager();
		String currentProject = GlobalState.INSTANCE.getProjectManager().getCurrentProject();
		boolean configured = manager.isSomeProjectConfigured();
		if (!configured) {
			return;
		}

		for (final ProjectId each : manager.getProjects()) {
			try {
				// Only projects passing the Sites check get an item; a CoreException from the
				// check is printed, that project is skipped, and the loop goes on.
				boolean isSitesProject = ProjectUtil.isSitesProject(ProjectUtil.getWorkspaceRoot().getProject(each.name()));
				if (isSitesProject) {
					String instance = manager.getProperty(each, Configuration.INSTANCE);

					boolean selected = each.name().equals(currentProject );
					MenuItem item = new MenuItem(menu, SWT.RADIO);
					String itemLabel = each.name() + " " + ":" + " " + instance;
					item.setText(itemLabel);
					item.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(final SelectionEvent e) {
							try {
								// Opening the project runs off the UI thread, while the view
								// refresh is sent back to it with syncExec.
								new ProgressMonitorDialog(shell).run(true, false, (m) -> {
									m.beginTask("Switching to " + each.name() + "...", 1 + refreshWork);
									m.subTask("Opening project: " + each.name());
									manager.open(each.name());
									m.worked(1);
									shell.getDisplay().syncExec(() -> {

										Views.refresh(shell, each, new SubProgressMonitor(m, refreshWork));
										m.worked(refreshWork);
									});
									m.done();
								});

							} catch (InvocationTargetException | InterruptedException cause) {
							    throw new UnexpectedException(cause);
							}
						}
					});
					item.setSelection(selected);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}

		}
	}
}
