/*
 * Command handler that opens an ElementWizard. The command is enabled only while a project is
 * configured; if none is, execute offers the configuration dialog and stops unless it ends with
 * OK. Inside a non-cancelable progress run, the wizard and its dialog are created on the UI thread
 * and handed to a DialogContainer, then opened once run has returned.
 */
package com.ralbevex.csdt.toolbar.handlers;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.ElementWizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class CreateElement extends AbstractHandler {
    @Override
    public void setEnabled(Object evaluationContext) {
        // Enablement mirrors the project manager's state; the context argument is not used.
        setBaseEnabled(GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured());
    }

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final Shell shell = HandlerUtil.getActiveShellChecked(event);
        // The configuration dialog is shown only when the first check fails, because || stops at a
        // true left side.
        boolean projectConfigured = GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured()
                || ProjectUtil.configureAProject(shell) == Window.OK;
        if (!projectConfigured) {
            return null;
        }

        DialogContainer container = new DialogContainer();

        ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
        try {

            // The runnable runs forked, off the UI thread, and cannot be cancelled; failures come
            // back as InvocationTargetException and are rethrown unchecked below.
            pmd.run(true, false, (m) -> {
                m.beginTask("Opening Element Wizard...", IProgressMonitor.UNKNOWN);
                // the wizard and its dialog are created on the UI thread
                shell.getDisplay().syncExec(() -> {
                    ElementWizard wizard = new ElementWizard();
                    wizard.init(PluginUtil.getWorkbench(), null);
                    // A wizard that cannot show leaves the container empty, after the
                    // no-connection message.
                    if (!wizard.canShow()) {
                        ConnectionFeedbackDialog.noConnection(shell);
                        return;
                    }
                    WizardDialog wd = new WizardDialog(shell, wizard);
                    wd.create();
                    container.accept(wd);
                });
                m.done();
            });
        } catch (InvocationTargetException | InterruptedException cause) {
            throw new UnexpectedException(cause);
        }
        // Opening here, after run has closed the progress dialog, keeps the wizard from sharing
        // the screen with it; null means the wizard declined.
        WizardDialog dialog = container.get();
        if (dialog != null) {
            dialog.open();
        }
        return null;
    }
}
