/*
 * Runs a login check under a progress dialog and returns the same Test object that was passed in,
 * now holding the result.
 */
package com.ralbevex.csdt.widgets;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.preferences.Test;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

public class ConnectionProgressMonitor {
    
    public static Test show(final Shell shell, final Test pinger, final String baseUrl, final String username, final String password) {
        try {
            new ProgressMonitorDialog(shell)
            .run(true, false, 
                    (monitor) -> {
                                monitor.beginTask("Attempting login using credentials...", IProgressMonitor.UNKNOWN);                               
                                // in the dialog's own thread: a failure there reaches the caller, while one
                                // on the UI thread (inside another progress dialog) was only logged
                                pinger.test(baseUrl, username, password);
                                monitor.done();
            });
            return pinger;
        } catch (InvocationTargetException | InterruptedException e) {
            throw new UnexpectedException(e);
        }
    }

}
