/*
 * Command handler that opens the synchronization dialog for the current project. After making sure
 * some project is configured, it fetches all asset types over REST under a non-cancelable progress
 * dialog and passes the response out through a ResponseContainer. It then either shows the
 * no-connection feedback or opens a SyncDialog loaded with those types.
 */
package com.ralbevex.csdt.toolbar.handlers;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.server.ResponseContainer;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.util.RunnableSupplier;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.widgets.sync.SyncDialog;
import com.ralbevex.rest.beans.Type;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class SyncUp extends AbstractHandler {
	
	
	@Override
	public void setEnabled(Object evaluationContext) 
	{
		 setBaseEnabled( GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured( )	); 
	}
	
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		final Shell shell = HandlerUtil.getActiveShellChecked(event);
		// The configuration dialog shows only when nothing is configured; anything but OK ends the
		// command.
		boolean projectConfigured = GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured()
				|| ProjectUtil.configureAProject(shell) == Window.OK;
		if (!projectConfigured) {
			return null;
		}

		// The current project's name is turned into a ProjectId before the run so that the lambdas
		// and the dialog share it.
		final ProjectId project = ProjectId.from(GlobalState.INSTANCE.getProjectManager().getCurrentProject());

		final ResponseContainer<Collection<Type>> getAllAssetTypesContainer = new ResponseContainer<>();
		try {
			new ProgressMonitorDialog(shell).run(true, false, (m) -> {

				m.beginTask("Getting data for Synchronizing " + project.name() + "...", IProgressMonitor.UNKNOWN);
				// The REST call is wrapped so it can run on the UI thread through syncExec;
				// syncExec waits, so get afterwards sees the finished response.
				final RunnableSupplier<AccessResponse<Collection<Type>>> getAllAssetTypesTask = RunnableSupplier
						.from(() -> RestProvider.getAllAssetTypes(shell, project));
				shell.getDisplay().syncExec(getAllAssetTypesTask);
				final AccessResponse<Collection<Type>> typesResponse = getAllAssetTypesTask.get();

				getAllAssetTypesContainer.response(typesResponse);

			});
		} catch (InvocationTargetException | InterruptedException cause) {
			throw new UnexpectedException(cause);
		}

		final AccessResponse<Collection<Type>> response = getAllAssetTypesContainer.response();

		// A true result ends the command without opening the sync dialog.
		if (ConnectionFeedbackDialog.noConnection(shell, response)) {
			return null;
		}

		SyncDialog dialog = new SyncDialog(shell, project).setAssettypes(response.entity());
		// With blocking on, open returns only once the sync dialog closes.
		dialog.setBlockOnOpen(true);
		dialog.open();

		return null;
	}
}
