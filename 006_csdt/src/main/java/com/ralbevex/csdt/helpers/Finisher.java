/*
 * Shuts down the plugin's background work at stop time. The cleanUp method shows a modal progress
 * dialog and runs a one-unit task inside it. That task finds every job in GlobalState's job
 * family, then cancels each job and waits for it. Any interruption or failure is rethrown as
 * UnexpectedException.
 */
package com.ralbevex.csdt.helpers;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.PluginUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;

public class Finisher {

    public static Finisher create() {
        return new Finisher();
    }

    private Finisher() {
        super();
    }

    public void cleanUp(BundleContext context) {

        IRunnableWithProgress cleanupTask = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) {
                try {
                    // The task has a single unit, the whole closeJobs call. The label comes from
                    // GlobalState.description().
                    monitor.beginTask("Cleaning up " + GlobalState.INSTANCE.description() + "...", 1);
                    Finisher.this.closeJobs();
                    monitor.worked(1);
                } catch (OperationCanceledException | InterruptedException cause) {
                    // Any interruption from closeJobs is rethrown unchecked. The finally block
                    // still marks the monitor done.
                    throw new UnexpectedException(cause);
                } finally {
                    monitor.done();
                }
            }
        };

        try {
            // With fork set to false the task runs on the calling thread, and with cancelable set
            // to false the user cannot cancel it. Shutdown therefore waits for every job to end.
            new ProgressMonitorDialog(Display.getDefault().getActiveShell()).run(false, false, cleanupTask);
        } catch (InvocationTargetException | InterruptedException cause) {
            throw new UnexpectedException(cause);
        }
    }

    private void closeJobs() throws OperationCanceledException, InterruptedException {

        IJobManager jobManager = PluginUtil.getJobManager();
        Object jobFamily = GlobalState.INSTANCE.getJobFamily();

        // Only jobs that belong to this plugin's family are found. If there are none, the array is
        // empty and the loop below is skipped.
        Job[] jobs = jobManager.find(jobFamily);

        IProgressMonitor jobMonitor = jobManager.createProgressGroup();

        // Total work equals the job count. For example, three jobs mean three units, with one
        // added as each join returns.
        jobMonitor.beginTask("Closing jobs...", jobs.length);

        for (Job each : jobs) {
            jobMonitor.subTask("Closing job: " + each.getName());
            // cancel only asks the job to stop. The join that follows blocks until the job
            // actually finishes, so a job that ignores cancellation holds up cleanup here.
            each.cancel();
            each.join();
            jobMonitor.worked(1);
        }

        jobMonitor.done();
    }
}
