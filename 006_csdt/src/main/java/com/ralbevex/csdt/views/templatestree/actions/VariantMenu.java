/*
 * Builds a cascading context-menu entry whose submenu lists, in sorted order, each disjoint
 * device-group rule for the selected template node. Choosing an entry creates a variant at once
 * through TreeUtil using a modal dialog. The tree must be set before fill runs, since it supplies
 * the selection, the device groups and the project.
 */
package com.ralbevex.csdt.views.templatestree.actions;

import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.MobilityUtil;
import com.ralbevex.csdt.util.TreeUtil;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.service.DeviceGroup;
import com.ralbevex.csdt.valueobject.service.DeviceGroups;
import com.ralbevex.csdt.views.templatestree.TemplatesViewer;
import com.ralbevex.csdt.views.treeview.Node;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates a variant based on the selected node, with one menu entry per device group rule.
 */
public class VariantMenu extends ContributionItem {
	private TemplatesViewer tree;
	private String label;

	public VariantMenu setTree(final TemplatesViewer tree) {
		this.tree = tree;
		return this;
	}

	public VariantMenu setText(final String label) {
		this.label = label;
		return this;
	}

	/**
	 * Rebuilt every time the menu is shown, so the submenu follows the current selection and
	 * device groups.
	 */
	@Override
	public boolean isDynamic() {
		return true;
	}

	@Override
	public void fill(final Menu menu, final int index) {
		final Shell shell = menu.getShell();
		final DeviceGroups allDeviceGroups = this.tree.getDeviceGroups();
		// Captured when the menu is filled, so a handler works on the node that was selected at
		// that moment.
		final Node<DataStoreEntry> selectedNode = Node.class
				.cast(TreeSelection.class
						.cast(this.tree.getSelection())
						.getFirstElement());

		final List<DeviceGroup> deviceGroupRules = MobilityUtil.getDisjointDeviceGroupRules(this.tree, selectedNode, allDeviceGroups.getDeviceGroups())
				.stream()
				.sorted(MobilityUtil.DEVICE_GROUP_COMPARATOR)
				.collect(Collectors.toList());

		final MenuItem parent = new MenuItem(menu, SWT.CASCADE);
		// The cascade is always added, but it is disabled when MobilityUtil.showIf rejects the
		// rule list.
		parent.setEnabled(MobilityUtil.showIf(deviceGroupRules));
		parent.setText(this.label);

		parent.setMenu(new Menu(parent));
		final Menu parentMenu = parent.getMenu();
		if (parentMenu == null) {
			return;
		}
		// One check item per rule, labelled from its display name and rule; an empty rule list
		// leaves an empty submenu.
		for (final DeviceGroup each : deviceGroupRules) {
			final MenuItem item = new MenuItem(parentMenu, SWT.CHECK);
			item.setText(Constants.replaceParams("${param} ( ${param} )", each.getDisplayName(), each.getRule()));
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Each handler binds its own rule, while the project is read from the tree at
					// click time.
					TreeUtil.createVariantTemplate(shell, VariantMenu.this.tree.getProject(), selectedNode, each.getRule(), allDeviceGroups.getDeviceGroups(), TreeUtil::showDialogModal);
				}
			});
		}
	}
}
