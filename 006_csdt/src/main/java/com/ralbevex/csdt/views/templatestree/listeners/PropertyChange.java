/*
 * Refreshes the templates view when the property named by Configuration.INSTANCE.property()
 * changes. The name is matched without regard to case, and every other property event is ignored.
 */
package com.ralbevex.csdt.views.templatestree.listeners;

import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.views.templatestree.TemplatesView;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class PropertyChange implements IPropertyChangeListener {
	private TemplatesView view;

	public PropertyChange(TemplatesView view) {
		this.view = view;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (Configuration.INSTANCE.property().equalsIgnoreCase(
				event.getProperty())) {
			this.view.refreshView();
		}
	}
}
