/*
 * Command handler that switches the templates tree to grouping by sites. It takes the shell from
 * the triggering event, looks up the templates view on that shell's display, and tells the view to
 * regroup its tree.
 */
package com.ralbevex.csdt.views.templatestree.handlers;

import com.ralbevex.csdt.views.Refreshable;
import com.ralbevex.csdt.views.Views;
import com.ralbevex.csdt.views.templatestree.TemplatesView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class GroupBySitesHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShellChecked(event);
		TemplatesView view = (TemplatesView) Views.getView(shell.getDisplay(), Refreshable.RefreshableView.TEMPLATES);
		// Fails with an assertion error, not a later null dereference, when the lookup finds no
		// templates view.
		Assert.isNotNull(view);
		view.groupBySites();
		return null;
	}

}
