/*
 * Command handler that refreshes the element tree view for the current project while a progress
 * dialog is shown. The work first activates the views of the current project and starts an
 * indeterminate task. It then switches to the UI thread to refresh the view, because that touches
 * widgets. The access response goes to ConnectionFeedbackDialog so a failed connection can be
 * reported. Failures from the dialog run are rethrown unchecked.
 */
package com.ralbevex.csdt.views.elementtree.handlers;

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
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class RefreshHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        final Shell shell = HandlerUtil.getActiveShellChecked(event);
        try {
            // fork=true runs the runnable off the UI thread. cancelable=false means the dialog
            // offers no cancel button.
            new ProgressMonitorDialog(shell).run(true, false, monitor -> {
                ProjectManager manager = GlobalState.INSTANCE.getProjectManager();
                ProjectId project = ProjectId.from(manager.getCurrentProject());

                manager.activateViews(project);

                // -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate progress bar.
                monitor.beginTask("Refreshing " + Refreshable.RefreshableView.ELEMENT_TREE.description() + "...", -1);

                // syncExec blocks the worker until the refresh and the feedback finish, so the
                // progress dialog stays open for the whole refresh.
                shell.getDisplay().syncExec(() -> {
                    AccessResponse<?> response = Views.getRefreshableView(shell.getDisplay(), Refreshable.RefreshableView.ELEMENT_TREE)
                            .refreshView();

                    ConnectionFeedbackDialog.noConnection(shell, response);

                });
            });
        } catch (InvocationTargetException | InterruptedException cause) {
            // Checked exceptions from run are wrapped, so execute only declares
            // ExecutionException.
            throw new UnexpectedException(cause);
        }

        // The handler result is not used, so null is returned.
        return null;
    }

}
