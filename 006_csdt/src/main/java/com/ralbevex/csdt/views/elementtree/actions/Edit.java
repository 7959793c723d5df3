/*
 * Opens editing by passing the whole element tree to EditHandler.editAsset; the action holds no
 * other state.
 */
package com.ralbevex.csdt.views.elementtree.actions;

import com.ralbevex.csdt.util.EditHandler;
import com.ralbevex.csdt.views.elementtree.ElementTreeViewer;

import org.eclipse.jface.action.Action;

public class Edit extends Action {

	private ElementTreeViewer tree;
	
	public Edit(String text, ElementTreeViewer tree) {
		super(text);
		this.tree = tree;
	}

	@Override
	public void run() {
		EditHandler.editAsset(tree);
	}
}
