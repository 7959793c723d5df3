/*
 * Contract for tree viewers that show device groups: set, read or clear the groups, and read the
 * view strategy and selection.
 */
package com.ralbevex.csdt.views.treeview;

import com.ralbevex.csdt.valueobject.service.DeviceGroups;

import org.eclipse.jface.viewers.TreeSelection;

public interface MobilitySupported<T extends VariableTreeViewer<T, ?>> {
	ViewStrategy getViewStrategy();

	T setDeviceGroups(DeviceGroups groups);

	T setEmpty();

	DeviceGroups getDeviceGroups();

	TreeSelection getSelection();
}
