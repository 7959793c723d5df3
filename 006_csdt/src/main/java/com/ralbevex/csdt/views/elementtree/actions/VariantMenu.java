/*
 * Builds a dynamic cascading menu entry that lists device-group rules for the element selected in
 * the tree, each as a check item that creates a variant template for that rule. setTree and
 * setText must be called before the menu is filled. fill reads the viewer's current selection and
 * device groups each time the menu opens. Each item's listener captures that node, that rule and
 * the group list, so a later click uses what was shown.
 */
package com.ralbevex.csdt.views.elementtree.actions;

import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.MobilityUtil;
import com.ralbevex.csdt.util.TreeUtil;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.service.DeviceGroup;
import com.ralbevex.csdt.valueobject.service.DeviceGroups;
import com.ralbevex.csdt.views.elementtree.ElementTreeViewer;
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

public class VariantMenu extends ContributionItem {
    private ElementTreeViewer tree;
    private String label;

    /**
     * Returns this so the setter can be chained with setText when the item is built.
     */
    public VariantMenu setTree(ElementTreeViewer tree) {
        this.tree = tree;
        return this;
    }

    public VariantMenu setText(String label) {
        this.label = label;
        return this;
    }

    /**
     * Returning true makes JFace call fill each time the menu is shown, so the list follows the
     * current selection.
     */
    @Override
    public boolean isDynamic() {
        return true;
    }

    @Override
    public void fill(Menu menu, int index) {
        Shell shell = menu.getShell();
        DeviceGroups allDeviceGroups = tree.getDeviceGroups();

        @SuppressWarnings("unchecked")
        Node<DataStoreEntry> selectedNode = Node.class.cast(TreeSelection.class.cast(tree.getSelection()).getFirstElement());

        // Only the groups that getDisjointDeviceGroupRules returns for this node are offered. They
        // are sorted with DEVICE_GROUP_COMPARATOR so the order is the same every time the menu
        // opens.
        List<DeviceGroup> deviceGroupRules = MobilityUtil
                .getDisjointDeviceGroupRules(tree, selectedNode, allDeviceGroups.getDeviceGroups()).stream()
                .sorted(MobilityUtil.DEVICE_GROUP_COMPARATOR).collect(Collectors.toList());

        MenuItem parent = new MenuItem(menu, SWT.CASCADE);
        // The enabled state comes from showIf over the filtered list, but the submenu and its
        // items are built either way.
        parent.setEnabled(MobilityUtil.showIf(deviceGroupRules));
        parent.setText(label);
        parent.setMenu(new Menu(parent));

        Menu parentMenu = parent.getMenu();
        if (parentMenu == null) {
            return;
        }

        for (DeviceGroup each : deviceGroupRules) {
            MenuItem item = new MenuItem(parentMenu, SWT.CHECK);
            // The two placeholders take the display name and then the rule, giving labels shaped
            // like "name ( rule )".
            item.setText(Constants.replaceParams("${param} ( ${param} )", each.getDisplayName(), each.getRule()));
            item.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The click passes the rule of the clicked item together with the full,
                    // unfiltered group list, not only the rules shown.
                    TreeUtil.createVariantTemplate(shell, tree.getProject(), selectedNode, each.getRule(),
                            allDeviceGroups.getDeviceGroups(), TreeUtil::showDialogModal);
                }
            });
        }
    }
}
