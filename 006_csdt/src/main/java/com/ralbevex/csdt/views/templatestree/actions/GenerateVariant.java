/*
 * Adds a context-menu item that creates template variants of the selected tree node for
 * device-group rules the user picks. On selection, it offers the disjoint rules in a checkbox
 * dialog whose listener keeps rule nodes and their device-group children consistent. It then reads
 * the chosen rule names and confirms the server is reachable. Finally, it creates one variant per
 * rule inside a progress dialog. tree, label and project must be set through the chained setters
 * before the menu is filled.
 */
package com.ralbevex.csdt.views.templatestree.actions;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.util.MobilityUtil;
import com.ralbevex.csdt.util.TreeUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.service.DeviceGroup;
import com.ralbevex.csdt.valueobject.ui.Template;
import com.ralbevex.csdt.views.templatestree.TemplatesViewer;
import com.ralbevex.csdt.views.treeview.ContentProvider;
import com.ralbevex.csdt.views.treeview.Node;
import com.ralbevex.csdt.views.treeview.NodeDecorator;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.TemplateWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

public class GenerateVariant extends ContributionItem {
	/**
	 * Read by fill and by the selection handler; setTree must be called before the menu is shown.
	 */
	private TemplatesViewer tree;
	private String label;
	private ProjectId project;

	public GenerateVariant setProject(final ProjectId project) {
		this.project = project;
		return this;
	}

	public GenerateVariant setTree(final TemplatesViewer tree) {
		this.tree = tree;
		return this;
	}

	public GenerateVariant setText(final String label) {
		this.label = label;
		return this;
	}

	/**
	 * Returning true makes the menu manager call fill anew each time, so the device groups read
	 * there are current.
	 */
	@Override
	public boolean isDynamic() {
		return true;
	}

	@Override
	public void fill(final Menu menu, final int index) {
		final Shell shell = menu.getShell();
		final List<DeviceGroup> all = this.tree.getDeviceGroups().getDeviceGroups();

		final MenuItem item = new MenuItem(menu, SWT.NONE);
		item.setText(this.label);
		// The item is always added but stays disabled when MobilityUtil.showIf rejects the full
		// device-group list.
		item.setEnabled(MobilityUtil.showIf(all));

		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The first element of the tree selection is taken as the template to copy; the
				// selection is cast to a TreeSelection holding a Node.
				final Node<DataStoreEntry> selectedNode = Node.class
						.cast(TreeSelection.class
								.cast(tree.getSelection())
								.getFirstElement());
				final CheckedTreeSelectionDialog variantSelectionDialog = new CheckedTreeSelectionDialog(shell, new NodeDecorator(), new ContentProvider()) {
					@Override
					protected CheckboxTreeViewer createTreeViewer(final Composite parent) {
						final CheckboxTreeViewer treeViewer = super.createTreeViewer(parent);
						treeViewer.addCheckStateListener(new ICheckStateListener() {
							@Override
							public void checkStateChanged(final CheckStateChangedEvent event) {
								final boolean checked = event.getChecked();
								final Object item = event.getElement();
								Assert.isLegal(Node.class.isInstance(item));
								final Node<DeviceGroup> selectedNode = Node.class.cast(item);
								final boolean deviceGroupNode = selectedNode.type() == Node.Type.DEVICE_GROUP;
								if (deviceGroupNode) {
									final Collection<Node<DeviceGroup>> siblings = selectedNode.getSiblings();
									final Node<DeviceGroup> parent = Node.class.cast(selectedNode.getParent());
									// Checking a device group gray-checks its parent rule, which
									// becomes fully checked only once every sibling is checked.
									// For example, two of three checked leaves the rule grey.
									if (checked) {
										treeViewer.setGrayChecked(parent, true);
										final boolean allSiblingsChecked = siblings // means all siblings are checked
												.stream()
												.allMatch(sibling -> treeViewer.getChecked(sibling));
										if (allSiblingsChecked) {
											treeViewer.setGrayed(parent, false);
											treeViewer.setChecked(parent, true);
										}
									}
									else {
										// Unchecking greys the parent. The parent is cleared to
										// unchecked only when no sibling remains checked.
										treeViewer.setGrayed(parent, true);
										final boolean allSiblingsUnchecked = siblings
												.stream()
												.allMatch(sibling -> !treeViewer.getChecked(sibling));
										if (allSiblingsUnchecked) {
											treeViewer.setGrayed(parent, false);
											treeViewer.setChecked(parent, false);
										}
									}
								}
								else {
									// Checking or unchecking a rule node applies to its whole
									// subtree and removes any grey state.
									treeViewer.setGrayed(item, false);
									treeViewer.setSubtreeChecked(item, checked);
								}
							}
						});
						return treeViewer;
					}
				};
				variantSelectionDialog.setBlockOnOpen(true);
				// Only the rules that MobilityUtil reports as disjoint for this node and
				// device-group list are offered.
				final List<DeviceGroup> deviceGroupRules = MobilityUtil.getDisjointDeviceGroupRules(tree, selectedNode, all);
				// Each sorted rule adds a text node named by its rule to one shared root, with a
				// variant node for its display name chained through addChild. The node made by map
				// only carries the DeviceGroup into the accumulator.
				final Node<DeviceGroup> rootNode = deviceGroupRules.stream()
						.sorted(MobilityUtil.DEVICE_GROUP_COMPARATOR)
						.map(entry -> Node.variant(entry.getDisplayName(), entry))
						.reduce(Node.root(), (root, node) -> {
							final DeviceGroup data = node.getData();
							root.addChild(Node.text(data.getRule()))
									.addChild(Node.variant(data.getDisplayName()));
							return root;
						});
				variantSelectionDialog.setInput(rootNode);
				// Cancelling, or confirming with nothing checked, ends here without contacting the
				// server.
				if (variantSelectionDialog.open() != Window.OK) {
					return;
				}
				final Object[] selection = variantSelectionDialog.getResult();
				if (selection.length == 0) {
					return;
				}
				final Set<String> selectedRules = getRules(selection);
				final TemplateWizard.TemplateData serverData = TemplateWizard.fetchServerData(shell, GenerateVariant.this.project);
				// Server data is fetched and checked before any variant is made; an unreachable
				// server shows feedback and aborts.
				if (!serverData.isReachable()) {
					ConnectionFeedbackDialog.noConnection(shell);
					return;
				}
				if (selectedRules.size() < 1) {
					return;
				}
				try {
					// Runs forked and not cancelable, creating one variant per selected rule. The
					// task is sized to the rule count, so two rules give a task of two units.
					new ProgressMonitorDialog(shell).run(
							true,
							false,
							(IProgressMonitor monitor) -> {
								monitor.beginTask("Creating variants...", selectedRules.size());
								selectedRules
										.stream()
										.forEach((String each) -> TreeUtil.createVariantTemplate(shell, GenerateVariant.this.project, selectedNode, String.valueOf(each), all, (Shell sh, Template template) -> TemplateWizard.createTemplate(serverData, sh, monitor, template)));
							});
				}
				catch (InvocationTargetException | InterruptedException cause) {
					// A failure inside the forked run, or an interruption, is rethrown unchecked
					// as UnexpectedException.
					throw new UnexpectedException(cause);
				}
			}
		});
	}

	/**
	 * Keeps only Node elements of type TEXT, that is, rule nodes, and returns their names as a
	 * set. Checked device-group nodes are ignored, and duplicate names merge.
	 */
	private Set<String> getRules(final Object[] selection) {
		return Arrays.asList(selection)
				.stream()
				.filter(item -> Node.class.isInstance(item)
						&& Node.class.cast(item).type() == Node.Type.TEXT)
				.map(item -> Node.class.cast(item).getName())
				.collect(Collectors.toSet());
	}
}
