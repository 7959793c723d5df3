/*
 * Command handler that opens a SiteCatalogEntryWizard. It is enabled only with a configured
 * project, and execute first offers project configuration when there is none. The wizard dialog is
 * created on the UI thread from within a forked, non-cancelable progress run, carried out through
 * a DialogContainer, and opened after the run, so the progress dialog is closed by then.
 */
package com.ralbevex.csdt.toolbar.handlers;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.SiteCatalogEntryWizard;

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

public class CreateSiteCatalogEntry extends AbstractHandler {
    @Override
    public void setEnabled(Object evaluationContext) {
        // Enabled state comes from the project manager alone; the context is ignored.
        setBaseEnabled(GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured());
    }

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final Shell shell = HandlerUtil.getActiveShellChecked(event);
        // Because of short-circuiting, the configuration dialog is offered only when no project is
        // configured; execution continues only on OK.
        boolean projectConfigured = GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured()
                || ProjectUtil.configureAProject(shell) == Window.OK;
        if (!projectConfigured) {
            return null;
        }
        DialogContainer container = new DialogContainer();

        ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
        try {

            // run blocks this call until the runnable ends; an InvocationTargetException or
            // InterruptedException from it is rethrown as UnexpectedException.
            pmd.run(true, false, (m) -> {
                m.beginTask("Opening Site Catalog Wizard...", IProgressMonitor.UNKNOWN);
                // the wizard and its dialog are created on the UI thread
                shell.getDisplay().syncExec(() -> {
                    SiteCatalogEntryWizard wizard = new SiteCatalogEntryWizard();

                    wizard.init(PluginUtil.getWorkbench(), null);
                    // When the wizard cannot show, the no-connection dialog appears and the
                    // container keeps null.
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

        // A null dialog means the wizard declined; otherwise it opens now that the progress dialog
        // has closed.
        WizardDialog dialog = container.get();
        if (dialog != null) {
            dialog.open();
        }
        return null;
    }
}
