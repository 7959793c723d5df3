/*
 * Label provider for Node elements. The text is the node's label, and the image is the node's own,
 * or LabelProvider's default image when the node has none. Any element that isn't a Node throws
 * ClassCastException.
 */
package com.ralbevex.csdt.views.treeview;

import java.util.Optional;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class NodeDecorator extends LabelProvider {
	@Override
	public Image getImage(Object item) {
		return Optional.ofNullable(Node.class.cast(item).getImage()).orElse(
				super.getImage(item));
	}

	@Override
	public String getText(Object item) {
		return Node.class.cast(item).getLabel();
	}
}
