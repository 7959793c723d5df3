/*
 * Opens a template in an editor when its node is double-clicked. Only the first selected node
 * counts. Nodes without a data-store entry, or whose entry isn't a template, are ignored. A
 * template entry's metadata is turned into a workspace path, and that file is opened with the
 * viewer's shell.
 */
package com.ralbevex.csdt.views.templatestree.listeners;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.EditorUtil;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;
import com.ralbevex.csdt.views.treeview.Node;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TreeSelection;

public class DoubleClick implements IDoubleClickListener {

	@Override
	@SuppressWarnings("unchecked")
	public void doubleClick(DoubleClickEvent event) {
		// On a multiple selection, only the first selected node is acted on.
		final Node<DataStoreEntry> selectedNode = Node.class.cast(TreeSelection
				.class.cast(event.getSelection()).getFirstElement());
		final DataStoreEntry entry = selectedNode.getData();

		if (entry == null) {
			return;
		}

		final ElementType type = entry.getElementType();
		if (type != ElementType.TEMPLATE) {
			return;
		}

		final IPath path = DataStoreUtil.elementPath(entry.getMetaData());
		try {
			EditorUtil.openFile(event.getViewer().getControl().getShell(), path);
		} catch (CoreException cause) {
			Log.error(cause);
			throw new UnexpectedException(cause);
		}
	}
}
