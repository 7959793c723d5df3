/*
 * Opens the site entry wizard prefilled from the selected node and from the asset in
 * SelectedAsset, after confirming that the node's metadata file exists. If the wizard cannot be
 * shown, a no-connection dialog appears instead.
 */
package com.ralbevex.csdt.views.elementtree.actions;

import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.service.RootElement;
import com.ralbevex.csdt.valueobject.ui.SiteEntry;
import com.ralbevex.csdt.views.elementtree.ElementTreeViewer;
import com.ralbevex.csdt.views.elementtree.SelectedAsset;
import com.ralbevex.csdt.views.treeview.Node;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.SiteEntryWizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class NewSiteEntry extends Action {

	private ElementTreeViewer tree;

	private ProjectId project;

	public NewSiteEntry(ProjectId project, String text, ElementTreeViewer tree) {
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

		SiteEntryWizard wizard = new SiteEntryWizard();

		SiteEntry injection = new SiteEntry();

		// The new entry's only site is the name of the selected node's root node.
		String siteName = selectedNode.getRoot().getName();

		injection.getSites().add(siteName);

		RootElement rootElement = new RootElement();
		// The root element comes from the rootelement field of the asset in SelectedAsset, not
		// from the selected node, so an asset must have been selected first.
		rootElement.setElement(SelectedAsset.INSTANCE.get()
				.getByPath("rootelement").getData().getStringValue());
		
		injection.setRootElement(rootElement);

		// Preset cache criteria and flags: cached, no wrapper page, and not pagelet-only.
		injection.setCacheCriteria("rendermode,site,sitepfx,seid");
		injection.setCacheRule(CacheRule.CACHED);
		injection.setWrapperPage(false);
		injection.setPageletOnly(false);

		wizard.injectSiteEntry(injection);

		wizard.init(PluginUtil.getWorkbench(), null);

		// init has already run, so canShow sees the injected entry; a false result shows the
		// no-connection dialog and skips the wizard.
		if (!wizard.canShow()) {
			ConnectionFeedbackDialog.noConnection(shell);
			return;
		}

		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		dialog.open();
	}
}
