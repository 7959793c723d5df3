/*
 * Menu listener for the templates tree. It adds the template context actions only when every
 * selected node carries a data-store entry whose metadata exists in the viewer's project.
 * Otherwise it leaves the menu untouched.
 */
package com.ralbevex.csdt.views.templatestree.listeners;

import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;
import com.ralbevex.csdt.views.templatestree.TemplatesViewer;
import com.ralbevex.csdt.views.treeview.Node;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.TreeSelection;

public class ContextMenu implements IMenuListener {
	private TemplatesViewer viewer;

	/**
	 * menuAboutToShow dereferences the viewer, and only the other constructor sets it.
	 */
	public ContextMenu() {}

	public ContextMenu(TemplatesViewer viewer) {
		super();
		this.viewer = viewer;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void menuAboutToShow(IMenuManager manager) {

		// The viewer's selection is a TreeSelection of Node elements, so the raw list is cast to
		// nodes.
		final List<Node<DataStoreEntry>> selectedNodes = List.class
				.cast(TreeSelection.class.cast(this.viewer.getSelection())
						.toList());

		// Iterables.all is true for an empty selection, so an empty selection still gets the menu.
		// Any node without data, such as a site or folder node, turns the menu off.
		@SuppressWarnings("deprecation")
		final boolean showContextMenu = Iterables.all(
				selectedNodes,
				new Predicate<Node<DataStoreEntry>>() {
					@Override
					public boolean apply(Node<DataStoreEntry> item) {
						DataStoreEntry data = item.getData();
						if (data == null) {
							return false;
						}

						return DataStoreUtil.exists(
								ContextMenu.this.viewer.getProject(),
								data.getMetaData());
					}
				});

		if (showContextMenu) {
			ElementType.TEMPLATE.templatesTreeContextMenu(manager, this.viewer);
		}
	}
}
