/*
 * Refreshes the templates view behind a modal progress dialog. A background task first activates
 * the views for the current project. It then does the refresh itself on the UI thread and passes
 * the response to the connection-feedback dialog. Checked errors from the dialog come back as
 * UnexpectedException.
 */
package com.ralbevex.csdt.views.templatestree.handlers;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.projects.ProjectManager;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.views.Refreshable;
import com.ralbevex.csdt.views.Views;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class RefreshHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final Shell shell = HandlerUtil.getActiveShellChecked(event);
		try {
			// run(true, false, ...) forks the work off the UI thread and disables the Cancel
			// button, so the monitor is only used to show progress.
			new ProgressMonitorDialog(shell).run(true, false, monitor -> {
					ProjectManager manager = GlobalState.INSTANCE.getProjectManager();
					ProjectId project = ProjectId.from(manager.getCurrentProject());
					manager.activateViews(project);

					monitor.beginTask("Refreshing " + Refreshable.RefreshableView.TEMPLATES.description() + "...", IProgressMonitor.UNKNOWN);
					// syncExec is needed because refreshView and the feedback dialog touch
					// widgets, which SWT allows only on the display thread. The worker blocks
					// until this finishes.
					shell.getDisplay().syncExec(() -> {
							AccessResponse<?> response = Views.getRefreshableView(shell.getDisplay(), Refreshable.RefreshableView.TEMPLATES).refreshView();
							ConnectionFeedbackDialog.noConnection(shell, response);
					});
			});
		} catch (InvocationTargetException | InterruptedException cause) {
			// Interruption and errors thrown inside the task both end up as this one unchecked
			// exception.
			throw new UnexpectedException(cause);
		}

		return null;
	}
}
