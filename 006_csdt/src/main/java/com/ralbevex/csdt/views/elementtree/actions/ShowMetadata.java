/*
 * Opens the selected node's metadata file in an editor, once the file is confirmed to exist in the
 * project data store.
 */
package com.ralbevex.csdt.views.elementtree.actions;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.EditorUtil;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.views.elementtree.ElementTreeViewer;
import com.ralbevex.csdt.views.treeview.Node;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class ShowMetadata extends Action {

	private final ElementTreeViewer tree;

	private ProjectId project;

	public ShowMetadata(ProjectId project, String text, ElementTreeViewer tree) {
		super(text);
		this.project = project;
		this.tree = tree;
	}

	@Override
	public void run() {
		Shell shell = tree.getControl().getShell();

		// Only the first selected element is used, and it is cast to Node, so the selection must
		// hold tree nodes.
		Node<DataStoreEntry> selectedNode = Node.class.cast(tree
				.getSelection().getFirstElement());

		IPath file = selectedNode.getData().getMetaData();

		if (!DataStoreUtil.exists(project, file)) {
			return;
		}

		try {
			EditorUtil.openFile(shell, file);
		} catch (CoreException cause) {
			Log.error(cause);
			throw new UnexpectedException(cause);
		}
	}


}
