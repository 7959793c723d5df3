/*
 * Command handler that opens a TemplateWizard. It is enabled only while some project is
 * configured, and execute offers project configuration first when none is. Inside a forked,
 * non-cancelable progress run, the wizard dialog is created on the UI thread and stored in a
 * DialogContainer; once run has returned, the handler opens it, unless the wizard refused to show.
 */
package com.ralbevex.csdt.toolbar.handlers;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.TemplateWizard;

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

public class CreateTemplate extends AbstractHandler {

    @Override
    public void setEnabled(Object evaluationContext) {
        // The evaluation context is unused; enablement depends only on the project manager's
        // configured state.
        setBaseEnabled(GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured());
    }

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final Shell shell = HandlerUtil.getActiveShellChecked(event);
        // The right side runs only when no project is configured, and only OK from that dialog
        // allows the wizard.
        boolean projectConfigured = GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured()
                || ProjectUtil.configureAProject(shell) == Window.OK;
        if (!projectConfigured) {
            return null;
        }

        // Holds the dialog across the lambda boundary, since the lambda cannot assign a local
        // variable.
        DialogContainer container = new DialogContainer();

        ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
        try {

            // fork is true and cancelable is false; run does not return until the runnable
            // completes, and its checked exceptions are rethrown as UnexpectedException.
            pmd.run(true, false, (m) -> {
                m.beginTask("Opening Template Wizard...", IProgressMonitor.UNKNOWN);
                // the wizard and its dialog are created on the UI thread
                shell.getDisplay().syncExec(() -> {
                    TemplateWizard wizard = new TemplateWizard();

                    wizard.init(PluginUtil.getWorkbench(), null);
                    // On false, the no-connection message shows and the container stays null, so
                    // the handler ends without opening a wizard.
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
        WizardDialog dialog = container.get();
        if (dialog != null) {
            dialog.open();
        }
        return null;
    }
}
