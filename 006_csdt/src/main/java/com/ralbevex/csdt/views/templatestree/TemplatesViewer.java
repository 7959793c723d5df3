/*
 * Holds the data-store listing and the device groups behind the templates tree, and turns them
 * into a node hierarchy. TemplatesView fills it through the chained setters, then calls build, and
 * the result becomes the viewer input. setEmpty resets both inputs so that build returns a bare
 * root.
 */
package com.ralbevex.csdt.views.templatestree;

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

public class TemplatesViewer
		extends VariableTreeViewer<TemplatesViewer, DataStoreEntry>
		implements MobilitySupported<TemplatesViewer>, DataStoreSupported<TemplatesViewer> {
	/**
	 * Passed unchanged to the view strategy for every entry in build.
	 */
	private DeviceGroups deviceGroups;
	private List<DataStoreEntry> data;

	public TemplatesViewer(final Composite parent) {
		super(parent);
	}

	public TemplatesViewer(final Composite parent, final int flags) {
		super(parent, flags);
	}

	public TemplatesViewer(final Tree tree) {
		super(tree);
	}

	/**
	 * Lets the generic base class return this concrete type from its chained setters.
	 */
	@Override
	protected TemplatesViewer self() {
		return this;
	}

	@Override
	public DeviceGroups getDeviceGroups() {
		return this.deviceGroups;
	}

	@Override
	public TemplatesViewer setDeviceGroups(final DeviceGroups deviceGroups) {
		this.deviceGroups = deviceGroups;
		return this;
	}

	@Override
	public TemplatesViewer setData(final List<DataStoreEntry> data) {
		this.data = data;
		return this;
	}

	@Override
	public Node<DataStoreEntry> build() {
		// A fresh root is made on every call. Entries rejected by getFilter are skipped, and the
		// current strategy places each remaining entry under the root. data starts null, so
		// setData or setEmpty must run first.
		final Node<DataStoreEntry> root = Node.root();
		this.data
				.stream()
				.filter(getFilter())
				.forEach(entry -> getViewStrategy()
						.populateNodes(getProject(), root, entry, this.deviceGroups));
		return root;
	}

	@Override
	public TemplatesViewer setEmpty() {
		return this.setData(Collections
				.emptyList())
				.setDeviceGroups(DeviceGroups.empty());
	}
}
