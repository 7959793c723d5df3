/*
 * Shares the selected node's metadata file through ShareHandler, passing the tree's shell and the
 * tree itself. It does nothing when that file is missing from the project data store.
 */
package com.ralbevex.csdt.views.elementtree.actions;

import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.ShareHandler;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.views.elementtree.ElementTreeViewer;
import com.ralbevex.csdt.views.treeview.Node;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;

public class Share extends Action {

	private ElementTreeViewer tree;

	private ProjectId project;

	public Share(ProjectId project, String text, ElementTreeViewer tree) {
		super(text);
		this.project = project;
		this.tree = tree;
	}

	@Override
	public void run() {

		// Only the first selected node is used, even when several are selected.
		Node<DataStoreEntry> selectedNode = Node.class.cast(tree.getSelection()
				.getFirstElement());

		IPath file = selectedNode.getData().getMetaData();

		if (!DataStoreUtil.exists(project, file)) {
			return;
		}

		ShareHandler.shareAsset(tree.getControl().getShell(), file, tree);
	}

}
