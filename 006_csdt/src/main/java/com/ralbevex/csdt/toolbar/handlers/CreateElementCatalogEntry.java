/*
 * Command handler that opens an ElementCatalogEntryWizard. It enables itself only when some
 * project is configured, and execute repeats that check, offering the configuration dialog first.
 * A forked progress run creates the wizard dialog on the UI thread and stores it in a
 * DialogContainer; the handler opens it only after run has returned and the progress dialog is
 * gone.
 */
package com.ralbevex.csdt.toolbar.handlers;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.ElementCatalogEntryWizard;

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

public class CreateElementCatalogEntry extends AbstractHandler {
    @Override
    public void setEnabled(Object evaluationContext) {
        // Nothing from the evaluation context is consulted; only whether any project is
        // configured.
        setBaseEnabled(GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured());
    }

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final Shell shell = HandlerUtil.getActiveShellChecked(event);
        // Anything but OK from the configuration dialog, which shows only when nothing is
        // configured yet, ends the command with no wizard.
        boolean projectConfigured = GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured()
                || ProjectUtil.configureAProject(shell) == Window.OK;
        if (!projectConfigured) {
            return null;
        }
        // The lambda cannot assign to a local variable, so this holder carries the created dialog
        // out of the progress run.
        DialogContainer container = new DialogContainer();

        ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
        try {

            // Non-cancelable and forked; syncExec below blocks this worker until the UI-thread
            // block finishes, so done is reported after the dialog exists.
            pmd.run(true, false, (m) -> {
                m.beginTask("Opening Element Catalog Wizard...", IProgressMonitor.UNKNOWN);
                // the wizard and its dialog are created on the UI thread
                shell.getDisplay().syncExec(() -> {
                    ElementCatalogEntryWizard wizard = new ElementCatalogEntryWizard();

                    wizard.init(PluginUtil.getWorkbench(), null);
                    // On false, the no-connection feedback is shown and the container is left
                    // null, so execute returns without opening anything.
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
