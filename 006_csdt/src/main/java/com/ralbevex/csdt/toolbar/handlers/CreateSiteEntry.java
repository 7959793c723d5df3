/*
 * Command handler that opens a SiteEntryWizard. The command is enabled only while some project is
 * configured; execute checks again and offers the configuration dialog when needed, stopping
 * unless the user confirms with OK. A forked progress run creates the wizard dialog on the UI
 * thread and hands it to a DialogContainer; the dialog is opened after run has returned.
 */
package com.ralbevex.csdt.toolbar.handlers;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.SiteEntryWizard;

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

public class CreateSiteEntry extends AbstractHandler {
    @Override
    public void setEnabled(Object evaluationContext) {
        // Ignores the evaluation context and follows whether any project is configured.
        setBaseEnabled(GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured());
    }

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {

        final Shell shell = HandlerUtil.getActiveShellChecked(event);
        // The configuration dialog appears only when nothing is configured, and any result other
        // than OK ends the command.
        boolean projectConfigured = GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured()
                || ProjectUtil.configureAProject(shell) == Window.OK;
        if (!projectConfigured) {
            return null;
        }

        DialogContainer container = new DialogContainer();

        ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
        try {

            // The worker thread from the forked run only reports progress; all widget work happens
            // inside syncExec, which waits for the UI thread to finish it.
            pmd.run(true, false, (m) -> {
                m.beginTask("Opening Site Entry Wizard...", IProgressMonitor.UNKNOWN);
                // the wizard and its dialog are created on the UI thread
                shell.getDisplay().syncExec(() -> {
                    SiteEntryWizard wizard = new SiteEntryWizard();

                    wizard.init(PluginUtil.getWorkbench(), null);
                    // A wizard that cannot show produces the no-connection message and leaves the
                    // container null, so nothing opens later.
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
        // Opened after run returns, so the progress dialog is already gone; skipped when the
        // wizard declined.
        WizardDialog dialog = container.get();
        if (dialog != null) {
            dialog.open();
        }
        return null;
    }
}
