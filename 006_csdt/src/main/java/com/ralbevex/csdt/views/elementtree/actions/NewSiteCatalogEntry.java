/*
 * Opens the site catalog entry wizard prefilled for the selected tree node, once the node's
 * metadata file is confirmed to exist in the project data store.
 */
package com.ralbevex.csdt.views.elementtree.actions;

import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.ui.SiteCatalogEntry;
import com.ralbevex.csdt.views.elementtree.ElementTreeViewer;
import com.ralbevex.csdt.views.treeview.Node;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.SiteCatalogEntryWizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class NewSiteCatalogEntry extends Action {

	private ElementTreeViewer tree;
	
	private ProjectId project;

	public NewSiteCatalogEntry(ProjectId project, String text, ElementTreeViewer tree) {
		super(text);
		this.project = project;
		this.tree = tree;
	}

	@Override
	public void run() {
		Shell shell = tree.getControl().getShell();

		Node<DataStoreEntry> selectedNode = Node.class.cast(tree
				.getSelection().getFirstElement());

		IPath file = selectedNode.getData().getMetaData();

		if (!DataStoreUtil.exists(project, file)) {
			return;
		}
	
		SiteCatalogEntryWizard wizard = new SiteCatalogEntryWizard();
		
		SiteCatalogEntry injection = new SiteCatalogEntry();
		// The selected entry's id becomes the root element of the new entry. The cache criteria,
		// the cached rule and the not-pagelet-only flag are fixed presets.
		injection.setRootElement(selectedNode.getData().getId());
		injection.setCacheCriteria("c,cid,context,p,d,rendermode,site,sitepfx,ft_ss");
		injection.setCacheRule(CacheRule.CACHED);
		injection.setPageletOnly(false);
		
		// The injection and init both happen before canShow; when canShow is false, a
		// no-connection dialog replaces the wizard and nothing else opens.
		wizard.injectSiteCatalogEntry(injection);

		wizard.init(PluginUtil.getWorkbench(), null);

		if ( ! wizard.canShow() ) {
			ConnectionFeedbackDialog.noConnection(shell);
			return;
		}
		
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// create builds the dialog's controls before open displays it.
		dialog.create();
		dialog.open();
	}

}
