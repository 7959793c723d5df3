/*
 * Opens the element behind a double-clicked tree node in an editor. DataStoreUtil.elementPath
 * turns the node's metadata path into the element's path, and EditorUtil opens that path using the
 * viewer's shell. An editor failure is logged first and then rethrown unchecked.
 */
package com.ralbevex.csdt.views.elementtree.listeners;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.EditorUtil;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.views.treeview.Node;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TreeSelection;

public class DoubleClick implements IDoubleClickListener {

    @Override
    public void doubleClick(DoubleClickEvent event) {
        @SuppressWarnings("unchecked")
        Node<DataStoreEntry> selectedNode = Node.class
                .cast(TreeSelection.class.cast(event.getSelection()).getFirstElement());
        // a site or folder node holds no entry and opens nothing
        if (selectedNode.getData() == null) {
            return;
        }

        // The path opened is derived from the metadata path rather than being the metadata file
        // itself.
        IPath path = DataStoreUtil.elementPath(selectedNode.getData().getMetaData());
        try {
            EditorUtil.openFile(event.getViewer().getControl().getShell(), path);
        } catch (CoreException cause) {
            Log.error(cause);
            throw new UnexpectedException(cause);
        }
    }
}
