/*
 * Keeps the element listing and device groups for one view and turns them into a node tree when
 * build is called. The setters return the viewer, so ElementTreeView can chain setDeviceGroups and
 * setData before building. setEmpty resets both to empty values.
 */
package com.ralbevex.csdt.views.elementtree;

import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.service.DeviceGroups;
import com.ralbevex.csdt.views.treeview.DataStoreSupported;
import com.ralbevex.csdt.views.treeview.MobilitySupported;
import com.ralbevex.csdt.views.treeview.Node;
import com.ralbevex.csdt.views.treeview.VariableTreeViewer;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class ElementTreeViewer
		extends
		VariableTreeViewer<ElementTreeViewer, DataStoreEntry>
		implements
		MobilitySupported<ElementTreeViewer>,
		DataStoreSupported<ElementTreeViewer> {

	private DeviceGroups deviceGroups;

	/**
	 * Null until setData or setEmpty runs; build dereferences it, so one of those must be called
	 * first.
	 */
	private List<DataStoreEntry> data;

	public ElementTreeViewer(Composite parent) {
		super(parent);
	}

	public ElementTreeViewer(Composite parent, int style) {
		super(parent, style);
	}

	public ElementTreeViewer(Tree tree) {
		super(tree);
	}

	@Override
	protected ElementTreeViewer self() {
		return this;
	}

	@Override
	public ElementTreeViewer setDeviceGroups(DeviceGroups deviceGroups) {
		this.deviceGroups = deviceGroups;
		return this;
	}

	@Override
	public DeviceGroups getDeviceGroups() {
		return deviceGroups;
	}

	@Override
	public ElementTreeViewer setData(List<DataStoreEntry> data) {
		this.data = data;
		return this;
	}

	@Override
	public Node<DataStoreEntry> build() {
		Node<DataStoreEntry> root = Node.root();
		// Entries rejected by the current filter are dropped. The view strategy places each
		// remaining entry under the shared root, using the project and device groups.
		data.stream().filter(getFilter())
				.forEach(
						entry -> getViewStrategy().populateNodes(getProject(),
								root, entry, deviceGroups));
		return root;
	}

	@Override
	public ElementTreeViewer setEmpty() {
		// Empty values rather than null keep a later build valid, and it then yields a root with
		// no children.
		return setData(Collections.emptyList()).setDeviceGroups(
				DeviceGroups.empty());
	}
}
