/*
 * Before a Sites-managed workspace project is deleted, removes it from the project manager and
 * stops its jobs. A modal progress dialog reports these two steps. The work runs through syncExec,
 * so the resource-change thread waits until the dialog finishes. Any interruption or failure is
 * rethrown unchecked.
 */
package com.ralbevex.csdt.listeners;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.valueobject.ProjectId;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ProjectDeleteListener implements IResourceChangeListener {

	@Override
	public void resourceChanged(final IResourceChangeEvent event) {
		// Only PRE_DELETE events on a project go further, which lets the project manager and jobs
		// be cleaned up before the resources are gone.
		final boolean isDelete = event.getType() == IResourceChangeEvent.PRE_DELETE;
		final IResource resource = event.getResource();
		final boolean isProject = resource.getType() == IResource.PROJECT;
		if (isProject && isDelete) {
			final IProject project = IProject.class.cast(resource);
			final ProjectId projectId = ProjectId.of(project);
			final Display display = PluginUtil.getWorkbench().getDisplay();
			// syncExec opens the dialog on the display thread and blocks the calling thread until
			// cleanup ends.
			display.syncExec(() -> {
				final Shell shell = PluginUtil.getActiveWorkbenchWindow(display).getShell();
				try {
					// fork is true and cancelable is false: the work runs off the UI thread, and
					// the user cannot cancel it.
					new ProgressMonitorDialog(shell).run(true, false, monitor -> {
						// Two units of work: removal reports 1 and done() closes the task even if
						// job cleanup throws.
						monitor.beginTask("Deleting Project: " + projectId.name() + "...", 2);
						final GlobalState state = GlobalState.INSTANCE;
						state.getProjectManager().remove(projectId);
						monitor.worked(1);
						try {
							cleanupJobs(projectId);
						} catch (final InterruptedException cause) {
							throw new UnexpectedException(cause);
						} finally {
							monitor.done();
						}
					});
				} catch (InvocationTargetException | InterruptedException cause) {
					throw new UnexpectedException(cause);
				}
			});
		}
	}

	/**
	 * Finds every job in the project's family, cancels each one, then joins it. Each job is
	 * therefore fully stopped before the next is handled, and a job that ignores cancel holds up
	 * the loop. Progress shows one unit per job; with zero jobs the task begins and ends at once.
	 */
	private void cleanupJobs(final ProjectId project) throws InterruptedException {
		final IJobManager jobManager = PluginUtil.getJobManager();
		final Object jobFamily = GlobalState.INSTANCE.getProjectManager().getJobFamily(project);
		final Job[] jobs = jobManager.find(jobFamily);
		final IProgressMonitor jobMonitor = jobManager.createProgressGroup();
		jobMonitor.beginTask("Closing jobs...", jobs.length);
		for (Job each : jobs) {
			jobMonitor.subTask("Closing job: " + each.getName());
			each.cancel();
			each.join();
			jobMonitor.worked(1);
		}
		jobMonitor.done();
	}
}
