/*
 * Command handler that opens the project configuration dialog over the active shell of the
 * triggering event; the dialog's result is discarded and execute always returns null.
 */
package com.ralbevex.csdt.toolbar.handlers;

import com.ralbevex.csdt.util.ProjectUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class ConfigurePreference extends AbstractHandler {
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final Shell shell = HandlerUtil.getActiveShellChecked(event);

        ProjectUtil.configureAProject(shell);

        return null;
    }
}
