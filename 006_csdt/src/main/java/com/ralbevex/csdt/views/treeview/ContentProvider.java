/*
 * Tree content provider whose top-level elements are the input node's children, returning an empty
 * array rather than null when there are none.
 */
package com.ralbevex.csdt.views.treeview;

import org.eclipse.jface.viewers.TreeNodeContentProvider;

public class ContentProvider extends TreeNodeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		Object[] elements = getChildren(inputElement);
		if (elements == null) {
			return new Object[0];
		}

		return elements;
	}

}
