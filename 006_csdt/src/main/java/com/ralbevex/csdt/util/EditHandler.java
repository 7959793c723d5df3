/*
 * Shows an editing dialog for a Template, Element or SiteEntry asset selected in the element tree
 * and saves the edits back to the server. editAsset first loads all sites, the user's sites and
 * the site's controllers into an EditData holder. It then reads the asset's metadata file into a
 * MyAssetBean and builds one widget group per editable attribute, recording each Attribute with
 * its widget in a shared map. On Submit that map is walked to copy widget contents back into the
 * attributes, the bean is written to the same file, and an import pushes it to the server. The
 * cache form is a static helper that returns its widgets under fixed names, so the caller can
 * register them in the same map.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.ServerData;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.util.rest.RestUtil;
import com.ralbevex.csdt.util.services.ImportUtil;
import com.ralbevex.csdt.valueobject.MyAssetBean;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.valueobject.ui.ControllerElement;
import com.ralbevex.csdt.views.elementtree.ElementTreeViewer;
import com.ralbevex.csdt.views.treeview.Node;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;
import com.ralbevex.csdt.widgets.KeyValuePairTable;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.Attribute;
import com.ralbevex.rest.beans.SitesBean;
import com.ralbevex.rest.beans.Struct;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableMultimap;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

@SuppressWarnings("nls")
public class EditHandler {
	/**
	 * Requires a selection whose first element is a Node; the cast fails otherwise. The new Shell
	 * is a child of the tree's shell and is shared by the fetch feedback dialogs, the edit form
	 * and the progress dialog.
	 */
	public static void editAsset(ElementTreeViewer tree) {
		Shell shell = new Shell(tree.getControl().getShell());
		@SuppressWarnings("unchecked")
		Node<DataStoreEntry> selectedNode = Node.class.cast(TreeSelection.class.cast(tree.getSelection()).getFirstElement());
		// The selected entry's metadata path is both where the bean is read from and where the
		// edited bean is written before import.
		IPath metadata = selectedNode.getData().getMetaData();
		
		ProjectId project = tree.getProject(); 
		// The first entry of the node's lineage supplies the site name used only to fetch that
		// site's controllers.
		String siteName = selectedNode.getLineage().get(0).getName();
		
		// The three fetches are chained in this order because the user-site step reads
		// getAllSites() to build its map. Each fetch gets a server call, a step that stores the
		// result through storage.self(), and a step that shows the no-connection dialog.
		EditData serverData = EditData.create(project)
			.fetch(() -> RestProvider.getAllSites(shell, project)
				, storage -> storage.self().setAllSites(storage.value())
				, () -> ConnectionFeedbackDialog.noConnection(shell))
			
			.fetch(() -> RestProvider.getUserSites(shell, project, GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.USERNAME))
				, storage -> storage.self().setUserSites(RestUtil.asUserSiteBiMap(storage.self().getAllSites(), storage.value()))
				, () -> ConnectionFeedbackDialog.noConnection(shell))
				
			.fetch(() -> RestProvider.getControllers(shell, project, siteName)
				, storage -> storage.self().setControllers(storage.value())
				, () -> ConnectionFeedbackDialog.noConnection(shell));
		
		// Captured once so every closure below can turn site ids into names and back. Its values
		// are site names: the site combos list them, and MapParameter.Site.fromName and fromId
		// look entries up in it.
		BiMap<String, String> userSites = serverData.getUserSites();
		
		// Anonymous Dialog subclass used only as a holder for the form-building methods. It is
		// invoked directly through initGUI at the end of editAsset, never through a separate open
		// step.
		new Dialog(shell) {
			// The metadata parameter shadows the outer variable, but both carry the same path
			// because editAsset passes its own value in.
			public void initGUI(Shell parent, IPath metadata) {
				// The asset's resource type read here decides the window title and which groups
				// _doWork builds.
				MyAssetBean assetBean = Transformers.deserialize(DataStoreUtil.toIFile(metadata)).as(MyAssetBean.class);
 				parent.setText("Edit " + assetBean.resource().getType());
				Composite c = new Composite(parent,SWT.BORDER); 
				c.setLayout(new GridLayout());

				// The project passed on is the project manager's current project, not
				// tree.getProject(). It is only forwarded to _displayController and
				// _displayMapping.
				_doWork(ProjectId.from(GlobalState.INSTANCE.getProjectManager().getCurrentProject()), c, assetBean, metadata);
				// The shell is packed to the content size first, then switched to FillLayout so
				// the content composite fills the window.
				parent.pack();
				
				FillLayout layout = new FillLayout ();
				parent.setLayout(layout);
				parent.open();
			}

			// Builds the groups in a fixed order that becomes the visual order, from top to
			// bottom. A Template gets controller, pagelet parameters, cache settings, element
			// parameters and mapping. An Element gets element parameters and mapping. A SiteEntry
			// gets pagelet parameters and cache settings. Every editable widget is added to map,
			// keyed by the Attribute it edits, and only those attributes are written back on
			// submit.
			private void _doWork(ProjectId project, Composite c, MyAssetBean assetBean, IPath metadata) {
				 // Keyed by the Attribute objects taken from assetBean.getByPath. The submit
				 // handler writes into these keys, and the bean is serialized afterwards, so this
				 // map is the only route by which edits reach the file.
				 Map<Attribute, Widget> map = new HashMap<Attribute, Widget>();
				 String assetType = assetBean.resource().getType();
				 
				 _displayHeader(c, assetBean.getInner());
				 
				 if (ResourceType.TEMPLATE.getName().equals(assetType))
				 {
					 _displayController(project, c, assetBean, map);
					 _displayPageletParams(c, assetBean, map);
					 
					_displaySiteEntry(c, assetBean, map);
				 }
				 
				 // Template and Element share the element-parameter and mapping groups.
				 // _displayElementParams picks the attribute paths by type.
				 if (Arrays.asList(new String[]{
						 ResourceType.TEMPLATE.getName(), 
						 ResourceType.ELEMENT.getName()
						 }).contains(assetType))
				 {
					 _displayElementParams(c, assetBean, map);
					 _displayMapping(project, c, assetBean, map);
				 }
				 
				 if (ResourceType.SITE_ENTRY.getName().equals(assetType))
				 {
					 _displayPageletParams(c, assetBean, map);
					 
					 _displaySiteEntry(c, assetBean, map);
				 }
				
				Button submit = new Button(c, SWT.NONE);
				submit.setText("Submit");
				submit.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent arg0) {
						// Each widget kind is copied back differently. Text fields set a string
						// value, except pagecriteria, which becomes a list. Combos set a string
						// value. Tables rebuild a struct list according to the attribute's name.
						for (Attribute a : map.keySet()) {
							Widget t = map.get(a);
							if (t instanceof Text) {
								String text = ((Text) t).getText();
								// pagecriteria was shown as a comma-joined list, so it is split on
								// commas and trimmed. For example, "a, b" becomes the entries "a"
								// and "b".
								if ("pagecriteria".equalsIgnoreCase(a.getName())) {
									List<String> l = a.getData().getStringLists();
									l.clear();
									String[] split = text.split(",");
									for (String s : split) {
										l.add(s.trim());
									}
								} else {
									a.getData().setStringValue(text);
								}
							} else if (t instanceof Combo) {
								String text = ((Combo) t).getText();
								a.getData().setStringValue(text);
							} else if (t instanceof Table) {
								TableItem[] ti = ((Table) t).getItems();
								// The existing struct list is cleared and rebuilt from the table
								// rows in row order. Each row becomes one Struct with items key,
								// value, type and siteid, and deleted rows disappear.
								if ("Mapping".equalsIgnoreCase(a.getName())) {
									List<Struct> l = a.getData().getStructLists();
									l.clear();
									for (int i = 0; i < ti.length; i++) {
										Struct s = new Struct();
										// These names must match those read back in
										// _displayMapping, and their order follows the table's
										// visible columns Key, Value, Types and Sites.
										String columnNames[] = { "key", "value", "type", "siteid" };

										for (int j = 0; j < columnNames.length; j++) {
											String colName = columnNames[j];
											Attribute attr = new Attribute();
											attr.setName(colName);
											String val = ti[i].getText(j + 1); // Plus
																				// 1
																				// cause
																				// of
																				// hidden
																				// column
											if ("siteid".equals(colName)) {
												// The table shows site names, but the stored struct
												// holds the id. For example, a row showing a user
												// site's name is saved with that site's id from
												// userSites.
												val = MapParameter.Site.fromName(userSites, val).getId();
											} else if ("type".equals(colName)) {
												// The table shows the type's label, and the stored
												// struct holds the matching parameter, the same form
												// _displayMapping reads with fromParameter.
												val = MapParameter.Type.fromLabel(val).parameter(); 
											}
											Attribute.Data d = new Attribute.Data();
											d.setStringValue(val);
											attr.setData(d);
											s.getItems().add(attr);
										}
										l.add(s);
									}
								} else if ("defaultarguments".equalsIgnoreCase(a.getName())) {
									List<Struct> l = a.getData().getStructLists();
									l.clear();
									for (int i = 0; i < ti.length; i++) {
										Struct s = new Struct();
										String columnNames[] = { "name", "value" };

										for (int j = 0; j < columnNames.length; j++) {
											Attribute attr = new Attribute();
											attr.setName(columnNames[j]);
											String val = ti[i].getText(j + 1); // Plus
																				// 1
																				// cause
																				// of
																				// hidden
																				// column
											Attribute.Data d = new Attribute.Data();
											d.setStringValue(val);
											attr.setData(d);
											s.getItems().add(attr);
										}
										l.add(s);
									}
								}
							}
						}
						// The bean is written before the import starts, because the import works
						// from the saved file identified by the asset's type and fwuid.
						IFile fileToImport = DataStoreUtil.toIFile(metadata);
						Transformers.serialize(assetBean, fileToImport);
						try {
							// run(true, false, ...) runs the import outside the UI thread, and the
							// user cannot cancel it.
							ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
							Shell parentShell = shell;
							dialog.run(true, false, monitor -> {
								monitor.beginTask("Saving template", SWT.DEFAULT);
								// The single-entry multimap maps the asset's type to its fwuid, so
								// only this asset is imported.
								ImportUtil.callImport(parentShell, monitor, project, ImmutableMultimap.of(assetBean.resource().getType(), assetBean.resource().getFwuid()).asMap(), true);
							});
						} catch (InvocationTargetException | InterruptedException cause) {
							// Both checked failures from the progress dialog are rethrown
							// unchecked, after the finally block runs.
							throw new UnexpectedException(cause);
						}
						 finally {
							// Re-applying the current selection makes the tree handle it again
							// after the save. This and the shell close also run when the import
							// fails.
							tree.setSelection(tree.getSelection());
							c.getShell().close();
						}
					}
				});
				c.pack();
			}

			// Reads the Mapping struct list into a table keyed by key plus site name. This lets
			// the same key appear once per site. It also wires Add, Delete and Edit buttons, and
			// registers the table under the Mapping attribute for submit.
			private void _displayMapping(ProjectId project, Composite c, MyAssetBean assetBean,
					Map<Attribute, Widget> map) {
				Group groupMapParams = WizardPageUtil.createGroup(c, "Mapped Parameters", 3, 3);
				KeyValuePairTable<MapParameter> mapParams = KeyValuePairTable.<MapParameter> create(groupMapParams, "Key", "Value", "Types", "Sites") 
						.buildKey(item -> WizardPageUtil.buildMapParamUniqueKey(item.getKey(), item.getSite().getName())) 
						.buildRow(item -> new String[] {item.getKey(), item.getValue(), item.getType().label(), item.getSite().getName()});

				// The Mapping attribute is looked up at the bean root for both Template and
				// Element.
				Attribute listing = assetBean.getByPath("Mapping");  
				for (Struct s : listing.getData().getStructLists()) { 
					String key = null;
					String value = null;
					MapParameter.Type type = null;
					MapParameter.Site site = null;
					// Item names are matched case-insensitively, and any item a struct lacks
					// leaves its field null when the MapParameter is created.
					for (Attribute innerAttr : s.getItems()) { 
						String val = innerAttr.getData().getStringValue();
						if (innerAttr.getName().equalsIgnoreCase("key")) { 
							key = val;
						} else if (innerAttr.getName().equalsIgnoreCase("value")) { 
							value = val;
						} else if (innerAttr.getName().equalsIgnoreCase("type")) { 
							type = MapParameter.Type.fromParameter(val);
						} else if (innerAttr.getName().equalsIgnoreCase("siteid")) { //siteid
							// Stored site ids are turned into names through userSites so the table
							// can show them.
							site = MapParameter.Site.fromId(userSites, val);
						}
					}
					mapParams.put(MapParameter.create(key, value, type, site));
				}

				Group mapButtons = WizardPageUtil.createCenteredGroup(groupMapParams, "", 3, 3);
				Button addParams = new Button(mapButtons, SWT.PUSH);
				Button removeParams = new Button(mapButtons, SWT.PUSH);
				Button editParams = new Button(mapButtons, SWT.PUSH);

				// Any change of table selection re-evaluates which buttons are enabled.
				mapParams.getTable().addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						updateButtons(mapParams, addParams, removeParams, editParams);
					}
				});

				addParams.setText("Add");
				addParams.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						// Add dialog: OK is enabled only while the key is not blank. It adds the
						// row only if its key plus site pair is not already in the table.
						KeyValuePairDialog<MapParameter> dlg = new KeyValuePairDialog<MapParameter>(mapParams) {
							private Text key;
							private Text value;
							private Combo type;
							private Combo site;

							@Override
							public boolean checkOkEnabled() {
								return StringUtils.isNotBlank(key.getText());
							}

							@Override
							public void createUI() {
								Shell shell = getShell();

								WizardPageUtil.createLabel(shell, "Name", 1);
								key = WizardPageUtil.createText(shell);
								key.addModifyListener(new ModifyListener() {
									public void modifyText(ModifyEvent e) {
										okButton().setEnabled(checkOkEnabled());
									}
								});

								WizardPageUtil.createLabel(shell, "Value", 1);
								value = WizardPageUtil.createText(shell);

								WizardPageUtil.createLabel(shell, "Types", 1);
								type = WizardPageUtil.createCombo(shell);
								String[] labels = MapParameter.Type.labels();
								type.setItems(labels);
								type.setText(labels[0]);

								WizardPageUtil.createLabel(shell, "Sites", 1);
								site = WizardPageUtil.createCombo(shell);
								// Both combos start on their first entry, so at least one user
								// site and one type label must exist.
								String[] sites = userSites.values().stream().toArray(String[]::new);
								site.setItems(sites);
								site.setText(sites[0]);
							}

							@Override
							public void ok() {
								Shell shell = getShell();
								// Passing null means no existing key is exempt, so any existing
								// key plus site pair is rejected with a message and the dialog
								// stays open.
								boolean enableOk = validateUniqueKeyValuePair(mapParams, shell, key.getText(), site.getText(), null);
								if (enableOk) {
									getTable().put(MapParameter.create(key.getText(), value.getText(), MapParameter.Type.fromLabel(type.getText()), MapParameter.Site.fromName(userSites, site.getText())));
									updateButtons(mapParams, addParams, removeParams, editParams);
									shell.dispose();
								}
							}

							@Override
							public void initButtons(Button okButton, Button cancelButton) {
								okButton.setEnabled(false);
								okButton.setText(StringUtils.defaultString("Add"));
								cancelButton.setEnabled(true);
								cancelButton.setText(StringUtils.defaultString("Cancel"));
							}
						};

						dlg.show();
					}
					
				});

				addParams.setEnabled(true);

				removeParams.setText("Delete");
				removeParams.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						mapParams.removeSelection();
						updateButtons(mapParams, addParams, removeParams, editParams);
					}
				});
				removeParams.setEnabled(false);

				editParams.setText("Edit");
				editParams.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						// Edit dialog for the selected row: fields start from the row's values,
						// and OK is enabled only when the form differs from the stored entry.
						KeyValuePairDialog<MapParameter> dlg = new KeyValuePairDialog<MapParameter>(mapParams) {
							private Text key;
							private Text value;
							private Combo type;
							private Combo site;
							private String selectedKey;

							@Override
							public boolean checkOkEnabled() {
								if (StringUtils.isBlank(key.getText())) {
									return false;
								}

								// Compares the stored entry with one built from the current
								// fields. For example, reopening a row and typing nothing leaves
								// them equal, so OK stays disabled.
								MapParameter previous = mapParams.getData().get(selectedKey); 
								MapParameter current = MapParameter.create(key.getText(), value.getText(), MapParameter.Type.fromLabel(type.getText()), MapParameter.Site.fromName(userSites, site.getText()));
								return !previous.equals(current); 
							}

							@Override
							public void createUI() {
								Shell shell = getShell();

								// Taken when the dialog is built and kept, so later selection
								// changes in the table do not retarget the edit.
								selectedKey = mapParams.getSelectedKey();

								WizardPageUtil.createLabel(shell, "Name", 1);
								key = WizardPageUtil.createText(shell);
								key.setText(mapParams.getValue(selectedKey, 0));  
								key.addModifyListener(new ModifyListener() {
									public void modifyText(ModifyEvent e) {
										okButton().setEnabled(checkOkEnabled());
									}
								});

								WizardPageUtil.createLabel(shell, "Value", 1);
								value = WizardPageUtil.createText(shell);
								value.setText(mapParams.getValue(selectedKey, 1));  
								value.addModifyListener(new ModifyListener() {
									public void modifyText(ModifyEvent e) {
										okButton().setEnabled(checkOkEnabled());
									}
								});

								WizardPageUtil.createLabel(shell, "Types", 1);
								type = WizardPageUtil.createCombo(shell);
								String[] labels = MapParameter.Type.labels();
								type.setItems(labels);
								String typeValue = mapParams.getValue(selectedKey, 2); 
								// Column 2 holds the type's label. Round-tripping it through
								// fromLabel sets the combo to the exact label text from the labels
								// list.
								typeValue = MapParameter.Type.fromLabel(typeValue).label();
								type.setText(typeValue);				// type
								type.addListener(SWT.Selection, new Listener() {
									public void handleEvent(Event event) {
										okButton().setEnabled(checkOkEnabled());
									}
								});

								WizardPageUtil.createLabel(shell, "Sites", 1);
								site = WizardPageUtil.createCombo(shell);
								String[] sites = userSites.values().stream().toArray(String[]::new);
								site.setItems(sites);
								String selectedSite = mapParams.getValue(selectedKey, 3);  
								// A stored site not among the user's sites falls back to the first
								// user site.
								if (!ArrayUtils.contains(sites,selectedSite))
									selectedSite = sites[0];
								site.setText(selectedSite);
								site.addListener(SWT.Selection, new Listener() {
									public void handleEvent(Event event) {
										okButton().setEnabled(checkOkEnabled());
									}
								});
							}

							@Override
							public void ok() {
								Shell shell = getShell();

								// The row's original key plus site pair is exempt from the
								// duplicate check. For example, changing only the value of key "k"
								// on site S keeps the pair "k"+S, which is ignored, so the save is
								// allowed. Moving it onto a pair another row already uses is
								// refused.
								boolean enableOk = validateUniqueKeyValuePair(mapParams, shell, key.getText(), site.getText(), Arrays.asList(WizardPageUtil.buildMapParamUniqueKey(mapParams.getValue(selectedKey, 0), mapParams.getValue(selectedKey, 3)))); 
								okButton().setEnabled(enableOk);
								if (enableOk) {
									// update replaces the entry stored under the original key with
									// the edited parameter.
									getTable().update(selectedKey, MapParameter.create(key.getText(), value.getText(), MapParameter.Type.fromLabel(type.getText()), MapParameter.Site.fromName(userSites, site.getText())));

									updateButtons(mapParams, addParams, removeParams, editParams);
									getShell().dispose();
								}
							}

							@Override
							public void initButtons(Button okButton, Button cancelButton) {
								okButton.setEnabled(false);
								okButton.setText(StringUtils.defaultString("Save"));
								cancelButton.setEnabled(true);
								cancelButton.setText(StringUtils.defaultString("Cancel"));
							}
						};

						dlg.show();
					}
				});

				editParams.setEnabled(false);
				map.put(listing, mapParams.getTable());
			}

			// Read-only identity fields. They are not added to the map, so submit never writes
			// them back.
			private void _displayHeader(Composite c, AssetBean assetBean) {
				Color color = c.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW); 
				Group maingroup = WizardPageUtil.createGroup(c, "Info", 2, 2);
				
				WizardPageUtil.createLabel(maingroup, "Identifier:", 1);
				Text id = new Text(maingroup, SWT.SINGLE);
				id.setText(String.valueOf(assetBean.getId()));
				id.setBackground(color);
				id.setEditable(false);
				
				WizardPageUtil.createLabel(maingroup, "Name:", 1);
				Text name = new Text(maingroup, SWT.SINGLE);
				name.setText(assetBean.getName());
				name.setBackground(color);
				name.setEditable(false);
				
				WizardPageUtil.createLabel(maingroup, "Description:", 1);
				Text descr = new Text(maingroup, SWT.SINGLE);
				descr.setText(assetBean.getDescription());
				descr.setBackground(color);
				descr.setEditable(false);

				maingroup.pack();
			}

			// Template stores the two element-parameter attributes under element/, while Element
			// stores them at the root. Both texts are registered so submit writes their contents
			// back as plain string values.
			private void _displayElementParams(Composite c, MyAssetBean assetBean,
					Map<Attribute, Widget> map) {

				boolean template = ResourceType.TEMPLATE.getName().equals(assetBean.resource().getType()); 
				Attribute res1, res2;
				if (template) { 
					res1 = assetBean.getByPath("element/resdetails1"); 
					res2 = assetBean.getByPath("element/resdetails2"); 
				} else {
					res1 = assetBean.getByPath("resdetails1"); 
					res2 = assetBean.getByPath("resdetails2"); 
				}

				// The one GridData, with width hint 0, is applied to both texts. The hint stops
				// long stored values from widening the dialog.
				GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
				gridData.widthHint = 0;

				// element group
				Group elementgrp = WizardPageUtil.createGroup(c, "Element", 2, 2);
				WizardPageUtil.createLabel(elementgrp, "Element Parameter: ", 1);
				Text txtElementParameter = WizardPageUtil.createText(elementgrp);
				txtElementParameter.setText(res1.getData().getStringValue());
				txtElementParameter.setLayoutData(gridData);

				WizardPageUtil.createLabel(elementgrp, "Additional Element Parameters: ", 1);
				Text txtAddElementParameter = WizardPageUtil.createText(elementgrp);
				txtAddElementParameter.setText(res2.getData().getStringValue());
				txtAddElementParameter.setLayoutData(gridData);

				map.put(res1, txtElementParameter);
				map.put(res2, txtAddElementParameter);
			}

			/**
			 * Used by both TEMPLATE and SITE_ENTRY 
			 * @param c
			 * @param assetBean
			 * @param map
			 */
			private void _displaySiteEntry(Composite c, MyAssetBean assetBean, 
					Map<Attribute, Widget> map) {
				
				Attribute pagecriteria = assetBean.getByPath("pagecriteria"); 
				String assetType = assetBean.resource().getType(); 
				Attribute cscacheinfo, sscacheinfo;
				if (ResourceType.TEMPLATE.getName().equals(assetType)) {
					cscacheinfo = assetBean.getByPath("element/cscacheinfo"); 
					sscacheinfo = assetBean.getByPath("element/sscacheinfo"); 
				} else {
					cscacheinfo = assetBean.getByPath("cscacheinfo"); 
					sscacheinfo = assetBean.getByPath("sscacheinfo"); 
				}
				
				// String.valueOf on the list yields a bracketed form such as "[a, b]". The cache
				// form strips the outer brackets before showing it.
				String pagecrit = String.valueOf(pagecriteria.getData().getStringLists());
				String cscache = cscacheinfo.getData().getStringValue();
				String sscache =  sscacheinfo.getData().getStringValue();
				
				Map<String, Widget> retMap = __displayCacheEditForm(c, pagecrit, cscache, sscache);
				map.put(cscacheinfo, retMap.get("cscacheWidget")); 
				map.put(sscacheinfo, retMap.get("sscacheWidget")); 	
				map.put(pagecriteria, retMap.get("pagecriteriaWidget")); 
			}

			// Delete and Edit are enabled only while at least one table row is selected. Add is
			// left as it is.
			final void updateButtons(KeyValuePairTable<?> tbl, Button add, Button remove, Button edit) {
				Table table = tbl.getTable();
				boolean hasSelection = table.getSelectionCount() > 0;

				remove.setEnabled(hasSelection);
				edit.setEnabled(hasSelection);
			}

			// Builds the same key-plus-site key the mapping table uses, so uniqueness is checked
			// per site.
			final boolean validateUniqueKeyValuePair(KeyValuePairTable<?> tbl, Shell parent, String key, String siteName, List<String> ignoreKeys) { 
				String uKey = WizardPageUtil.buildMapParamUniqueKey(key, siteName); 
				return validateUniqueKeyValuePair(tbl, parent, uKey, ignoreKeys);
			}

			// Succeeds when the key is in the exempt list or absent from the table. Otherwise it
			// tells the user and returns false so the caller keeps its dialog open.
			final boolean validateUniqueKeyValuePair(KeyValuePairTable<?> tbl, Shell parent, String key, List<String> ignoreKeys) { 
				if ((ignoreKeys != null && ignoreKeys.contains(key)) || !tbl.contains(key)) {
					return true;
				}

				MessageDialog.openInformation(parent, "Duplicate Combination", "Key: " + key + " already exists");
				return false;
			}

			// The combo starts with an empty entry so no controller can be chosen. Choosing it
			// stores an empty string on submit.
			private void _displayController(ProjectId project, Composite c, MyAssetBean assetBean, Map<Attribute, Widget> map) {
				Group maingroup = WizardPageUtil.createGroup(c, ResourceType.CONTROLLER.getDescription(), 1, 1);
				
				Combo controllerCombo = WizardPageUtil.createCombo(maingroup);
				
				List<String> controllerNames = new ArrayList<>();
				controllerNames.add("");
				controllerNames.addAll(serverData.getControllers().stream()
					.map(item -> item.getName())
					.collect(Collectors.toList()));
			
				controllerCombo.setItems(controllerNames.stream().toArray(String[]::new));

				Attribute controllerAttribute = assetBean.getByPath("controller");
				String selectedController = controllerAttribute.getData().getStringValue();
				
				// A blank stored controller leaves the combo on its default text instead of
				// selecting a name.
				if (StringUtils.isNotBlank(selectedController))
					controllerCombo.setText(selectedController);
				
				map.put(controllerAttribute, controllerCombo);
			}

			// Pagelet parameters are keyed by name alone, so names must be unique in the table.
			// Template reads them from element/siteentry/defaultarguments, and SiteEntry reads
			// them from the root defaultarguments.
			private void _displayPageletParams(Composite c, MyAssetBean assetBean, 
					Map<Attribute, Widget> map) {
				
				Group groupPageletParams = WizardPageUtil.createGroup(c, "Pagelet Parameters", 3, 3); 
				KeyValuePairTable<PageletParameter> pageletParams = KeyValuePairTable.<PageletParameter> create(groupPageletParams, "Name", "Value") 
						.buildKey(param -> param.getName())
						.buildRow(item -> new String[] {item.getName(), item.getValue()});
				
				String assetType = assetBean.resource().getType(); 
				Attribute listing;
				
				if (ResourceType.TEMPLATE.getName().equals(assetType)) {
					listing = assetBean.getByPath("element/siteentry/defaultarguments"); 					
				} else {
					listing = assetBean.getByPath("defaultarguments");
				}
				
				for (Struct s : listing.getData().getStructLists()) { 
					String name = null;
					String value = null;
					// Items other than name and value are ignored, and a missing item leaves its
					// field null.
					for (Attribute innerAttr : s.getItems()) { 
						String val = innerAttr.getData().getStringValue();
						if (innerAttr.getName().equalsIgnoreCase("name")) { 
							name = val;
						} else if (innerAttr.getName().equalsIgnoreCase("value")) { 
							value = val;
						} 

					}
					pageletParams.put(PageletParameter.create(name, value));
				}

				Group pageletButtons = WizardPageUtil.createCenteredGroup(groupPageletParams, "", 3, 3);
				Button addParams = new Button(pageletButtons, SWT.PUSH);
				Button removeParams = new Button(pageletButtons, SWT.PUSH);
				Button editParams = new Button(pageletButtons, SWT.PUSH);

				pageletParams.getTable().addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						updateButtons(pageletParams, addParams, removeParams, editParams);
					}
				});

				addParams.setText("Add");
				addParams.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						// Add dialog: OK is enabled only while the name is not blank, and a name
						// already in the table is refused with a message.
						KeyValuePairDialog<PageletParameter> dlg = new KeyValuePairDialog<PageletParameter>(pageletParams) {
							private Text name;
							private Text value;

							@Override
							public boolean checkOkEnabled() {
								return StringUtils.isNotBlank(name.getText());
							}

							@Override
							public void createUI() {
								Shell shell = getShell();

								WizardPageUtil.createLabel(shell, "Name", 1);
								name = WizardPageUtil.createText(shell);
								name.addModifyListener(new ModifyListener() {
									public void modifyText(ModifyEvent e) {
										okButton().setEnabled(checkOkEnabled());
									}
								});

								WizardPageUtil.createLabel(shell, "Value", 1);
								value = WizardPageUtil.createText(shell);
							}

							@Override
							public void ok() {
								Shell shell = getShell();
								boolean enableOk = validateUniqueKeyValuePair(pageletParams, shell, name.getText(), null);
								if (enableOk) {
									getTable().put(PageletParameter.create(name.getText(), value.getText()));
									updateButtons(pageletParams, addParams, removeParams, editParams);
									shell.dispose();
								}
							}

							@Override
							public void initButtons(Button okButton, Button cancelButton) {
								okButton.setEnabled(false);
								okButton.setText(StringUtils.defaultString("Add"));
								cancelButton.setEnabled(true);
								cancelButton.setText(StringUtils.defaultString("Cancel"));
							}
						};

						dlg.show();
					}
				});

				removeParams.setText("Delete");
				removeParams.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						pageletParams.removeSelection();
						updateButtons(pageletParams, addParams, removeParams, editParams);
					}
				});
				removeParams.setEnabled(false);

				editParams.setText("Edit");
				editParams.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						// Edit dialog: the row's original name is exempt from the duplicate check,
						// so changing only its value saves. Renaming it onto another row's name is
						// refused.
						KeyValuePairDialog<PageletParameter> dlg = new KeyValuePairDialog<PageletParameter>(pageletParams) {
							private Text name;
							private Text value;
							private String selectedKey;

							@Override
							public boolean checkOkEnabled() {
								if (StringUtils.isBlank(name.getText())) {
									return false;
								}

								// OK stays disabled while name and value still equal the stored
								// parameter.
								PageletParameter previous = pageletParams.getData().get(selectedKey); 
								PageletParameter current = PageletParameter.create(name.getText(), value.getText());
								return !previous.equals(current); 
							}

							@Override
							public void createUI() {
								Shell shell = getShell();

								selectedKey = pageletParams.getSelectedKey();

								WizardPageUtil.createLabel(shell, "Name", 1);
								Text nameField = WizardPageUtil.createText(shell);
								name = nameField;
								nameField.setText(pageletParams.getValue(selectedKey, 0)); 
								nameField.addModifyListener(new ModifyListener() {
									public void modifyText(ModifyEvent e) {
										okButton().setEnabled(checkOkEnabled());
									}
								});
								nameField.setEnabled(true);

								WizardPageUtil.createLabel(shell, "Value", 1);
								value = WizardPageUtil.createText(shell);
								value.setText(pageletParams.getValue(selectedKey, 1)); 
								value.addModifyListener(new ModifyListener() {
									public void modifyText(ModifyEvent e) {
										okButton().setEnabled(checkOkEnabled());
									}
								});
							}

							@Override
							public void ok() {
								Shell shell = getShell();

								// The ignore list holds the name shown in the row when the dialog
								// opened, read from column 0.
								boolean enableOk = validateUniqueKeyValuePair(pageletParams, shell, name.getText(), Arrays.asList(pageletParams.getValue(selectedKey, 0))); // name
								okButton().setEnabled(enableOk);
								if (enableOk) {
									getTable().update(selectedKey, PageletParameter.create(name.getText(), value.getText()));
									updateButtons(pageletParams, addParams, removeParams, editParams);
									shell.dispose();
								}
							}

							@Override
							public void initButtons(Button okButton, Button cancelButton) {
								okButton.setEnabled(false);
								okButton.setText(StringUtils.defaultString("Save"));
								cancelButton.setEnabled(true);
								cancelButton.setText(StringUtils.defaultString("Cancel"));
							}
						};

						dlg.show();
					}
				});

				editParams.setEnabled(false);
				map.put(listing, pageletParams.getTable());
			}
		}.initGUI(shell, metadata);
	}
	
	/**
	 * Builds the cache-criteria field and a radio choice between Cached, Uncached and Advanced.
	 * The two rule texts are the widgets that submit reads, even while hidden. The radios only
	 * fill them with fixed values or reveal them for direct editing. Returned widgets are keyed
	 * cscacheWidget, sscacheWidget and pagecriteriaWidget.
	 */
	static Map<String, Widget> __displayCacheEditForm(Composite c, String pagecrit, String cscache,
			String sscache) {
		Map<String, Widget> retMap = new HashMap<String, Widget>();
		
		Group maingroup = WizardPageUtil.createGroup(c, "", 2, 2);

		// cache criteria group
		WizardPageUtil.createLabel(maingroup, "Cache Criteria: ", 1);
		Text txtCacheCriteria = WizardPageUtil.createText(maingroup);
		// Drops the first and last characters, the brackets from the list's string form. For
		// example, "[a, b]" is shown as "a, b". The input must be at least two characters long.
		txtCacheCriteria.setText(pagecrit.substring(1, pagecrit.length() - 1));
		
		// cache rule content server
		WizardPageUtil.createLabel(maingroup, "Cache Rules: ", 1);
		Group buttonGroup = WizardPageUtil.createGroup(maingroup, "Cache Rule", 1, 7);
		Button cmdCached = WizardPageUtil.createRadio(buttonGroup);
		cmdCached.setText("Cached");
		Button cmdUnCached = WizardPageUtil.createRadio(buttonGroup);
		cmdUnCached.setText("Uncached");
		Button cmdAdvanced = WizardPageUtil.createRadio(buttonGroup);
		cmdAdvanced.setText("Advanced");

		final Label lblCacheRuleContentServer = WizardPageUtil.createLabel(buttonGroup, "Cache Rule (CS): ", 1);
		lblCacheRuleContentServer.setVisible(false);
		final Text  txtCacheRuleContentServer = WizardPageUtil.createText(buttonGroup);
		txtCacheRuleContentServer.setVisible(false);
		// Both rule texts start with the stored values, so submitting without touching the radios
		// keeps them unchanged.
		txtCacheRuleContentServer.setText(cscache);

		final Label lblCacheRuleSatellite = WizardPageUtil.createLabel(buttonGroup, "Cache Rule (Satellite): ", 1);
		lblCacheRuleSatellite.setVisible(false);
		final Text  txtCacheRuleSatellite = WizardPageUtil.createText(buttonGroup);
		txtCacheRuleSatellite.setVisible(false);
		txtCacheRuleSatellite.setText(sscache);
		
		cmdCached.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				lblCacheRuleContentServer.setVisible(false);
				txtCacheRuleContentServer.setVisible(false);
				lblCacheRuleSatellite.setVisible(false);
				txtCacheRuleSatellite.setVisible(false);
			}
			// Cached writes the same fixed rule into both hidden texts, which is what submit
			// stores.
			public void widgetSelected(SelectionEvent e) {
				txtCacheRuleContentServer.setText("true,~0");
				lblCacheRuleContentServer.setVisible(false);
				txtCacheRuleContentServer.setVisible(false);
				txtCacheRuleSatellite.setText("true,~0");
				lblCacheRuleSatellite.setVisible(false);
				txtCacheRuleSatellite.setVisible(false);
			}
		});
		
		cmdUnCached.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			// Uncached writes "false" into both texts and keeps them hidden.
			public void widgetSelected(SelectionEvent e) {
				txtCacheRuleContentServer.setText("false");
				lblCacheRuleContentServer.setVisible(false);
				txtCacheRuleContentServer.setVisible(false);
				txtCacheRuleSatellite.setText("false");
				lblCacheRuleSatellite.setVisible(false);
				txtCacheRuleSatellite.setVisible(false);
			}
		});

		cmdAdvanced.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			// Advanced only reveals the texts and keeps whatever they hold, letting the two rules
			// differ.
			public void widgetSelected(SelectionEvent e) {
				lblCacheRuleContentServer.setVisible(true);
				txtCacheRuleContentServer.setVisible(true);
				lblCacheRuleSatellite.setVisible(true);
				txtCacheRuleSatellite.setVisible(true);
			}
		});
		
		// The starting radio comes from the stored rules. Equal rules, ignoring case, that start
		// with "true" select Cached, and other equal rules select Uncached. Rules that differ
		// select Advanced and show both texts. For example, "false" and "false" select Uncached
		// with the texts hidden.
		if (cscache.equalsIgnoreCase(sscache)) {
			if (cscache.startsWith("true")) {
				cmdCached.setSelection(true);
			} else {
				cmdUnCached.setSelection(true);
			}
		} else {
			cmdAdvanced.setSelection(true);
			lblCacheRuleContentServer.setVisible(true);
			txtCacheRuleContentServer.setVisible(true);
			lblCacheRuleSatellite.setVisible(true);
			txtCacheRuleSatellite.setVisible(true);
			txtCacheRuleContentServer.setText(cscache);
			txtCacheRuleSatellite.setText(sscache);
		}

		retMap.put("cscacheWidget", txtCacheRuleContentServer);		
		retMap.put("sscacheWidget", txtCacheRuleSatellite);
		retMap.put("pagecriteriaWidget", txtCacheCriteria);
		maingroup.pack();
		return retMap;
	}
	

	/**
	 * Holds the server data the edit dialog needs. The setters return this so the fetch chain's
	 * storage steps can fill it fluently.
	 */
	public static class EditData extends ServerData<EditData> {
		/**
		 * Every site, kept so the user-site map can be built from it.
		 */
		private SitesBean allSites;
		
		/**
		 * The user's sites as a BiMap. The form uses its values as display names and looks entries
		 * up by id or by name.
		 */
		private BiMap<String, String> userSites;
		
		/**
		 * Controllers of the selected site. The controller combo lists their names after an empty
		 * entry.
		 */
		private List<ControllerElement> controllers;

		public EditData(ProjectId project) {
			super(project);
		}
		
		public static EditData create(ProjectId project) {
			return new EditData(project);
		} 		 

		@Override
		protected EditData self() {
			return this;
		}

		public SitesBean getAllSites() {
			return allSites;
		}

		public EditData setAllSites(SitesBean allSites) {
			this.allSites = allSites;
			return this;
		}
		
		public BiMap<String, String> getUserSites() {
			return userSites;
		}

		public EditData setUserSites(BiMap<String, String> userSites) {
			this.userSites = userSites;
			return this;
		}
		
		public List<ControllerElement> getControllers() {
			return controllers;
		}
		
		public EditData setControllers(List<ControllerElement> controllers) {
			this.controllers = controllers;
			return this;
		}
		
	}

}
