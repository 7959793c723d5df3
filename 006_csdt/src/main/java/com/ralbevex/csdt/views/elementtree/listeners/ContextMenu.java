/*
 * Fills the element tree's context menu each time it is about to show, leaving the items to the
 * selected entry's element type. Nothing is added when there is no selection, when the node holds
 * no data, or when the entry's metadata is not found in the project's data store. setTree must be
 * called before the menu first opens.
 */
package com.ralbevex.csdt.views.elementtree.listeners;

import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.views.elementtree.ElementTreeViewer;
import com.ralbevex.csdt.views.treeview.Node;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.TreeSelection;

/**
 * Context menu based on the selected element by the user.
 *
 */
public class ContextMenu implements IMenuListener {
    private ElementTreeViewer viewer;

    public ContextMenu() {
    }

    public ContextMenu setTree(ElementTreeViewer viewer) {
        this.viewer = viewer;
        return this;
    }

    @Override
    public void menuAboutToShow(IMenuManager manager) {
        @SuppressWarnings("unchecked")
        Node<DataStoreEntry> selectedNode = Node.class
                .cast(TreeSelection.class.cast(viewer.getSelection()).getFirstElement());
        if (selectedNode == null) {
            return;
        }

        DataStoreEntry data = selectedNode.getData();
        if (data == null) {
            return;
        }

        // Without this check, actions would be offered for entries whose metadata is missing from
        // the project's data store.
        if (DataStoreUtil.exists(viewer.getProject(), data.getMetaData())) {
            data.getElementType().elementTreeContextMenu(manager, viewer);
        }
    }
}
