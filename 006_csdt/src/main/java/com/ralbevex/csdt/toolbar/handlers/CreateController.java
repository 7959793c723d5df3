/*
 * Command handler that opens the controller wizard. It is enabled only while some project is
 * configured, and on execute it first offers project configuration when none is. The wizard is
 * built on the UI thread inside a forked progress run, parked in a DialogContainer, and opened
 * only after the progress dialog has finished, so the two dialogs never show at once.
 */
package com.ralbevex.csdt.toolbar.handlers;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.ControllerWizard;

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

public class CreateController extends AbstractHandler {
    @Override
    public void setEnabled(Object evaluationContext) {
        // The evaluation context is ignored; enablement depends only on the shared project
        // manager.
        setBaseEnabled(GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured());
    }

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final Shell shell = HandlerUtil.getActiveShellChecked(event);
        // Short-circuit: the configuration dialog appears only when no project is configured, and
        // only an OK result lets the wizard open.
        boolean projectConfigured = GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured()
                || ProjectUtil.configureAProject(shell) == Window.OK;
        if (!projectConfigured) {
            return null;
        }

        DialogContainer container = new DialogContainer();

        ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
        try {

            // fork is true, so the runnable leaves the UI thread; cancelable is false; run returns
            // only after the runnable ends.
            pmd.run(true, false, (m) -> {
                m.beginTask("Opening Controller Wizard...", IProgressMonitor.UNKNOWN);
                // the wizard and its dialog are created on the UI thread
                shell.getDisplay().syncExec(() -> {
                    ControllerWizard wizard = new ControllerWizard();

                    wizard.init(PluginUtil.getWorkbench(), null);
                    // When canShow is false, the no-connection message is shown and nothing is
                    // stored, so the container stays null and no wizard opens.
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
