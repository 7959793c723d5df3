/*
 * Lets the user list, add, delete and edit an Element's mapped parameters, shown as key, value,
 * type and site rows in a KeyValuePairTable. createControl builds the table and three buttons. Add
 * and Edit open KeyValuePairDialog subclasses whose ok() rejects a key and site pair already in
 * the table, writes the row, then calls updateMapParams to rewrite the element's list from the
 * table. setVisible loads the element's parameters into the table each time the page is shown, so
 * the table is the working copy. updateButtons ties Delete and Edit to whether a row is selected.
 */
package com.ralbevex.csdt.wizards.element;

import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.Images;
import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.valueobject.ui.Element;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;
import com.ralbevex.csdt.widgets.KeyValuePairTable;
import com.ralbevex.csdt.wizards.ElementWizard;
import com.google.common.collect.BiMap;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Sub-page for MapParameters for Elements
 */
public class MapParamsPage extends WizardPage {
	/**
	 * Rows are keyed by buildMapParamUniqueKey(key, site name), so one key may appear once per
	 * site; assigned in createControl and null before it runs.
	 */
	KeyValuePairTable<MapParameter> mapParams;
	private Button addParams;
	private Button removeParams;
	private Button editParams;
	private final Element element;
	/**
	 * Its values fill the Sites combos, and MapParameter.Site.fromName resolves the chosen name
	 * against it.
	 */
	BiMap<String,String> userSites;
	MapParamsPage(ElementWizard.ElementData serverData, Element element,boolean injected) {
		super(Constants.TITLE_NEW_ELEMENT, Constants.TITLE_NEW_ELEMENT,Images.IMAGE_ELEMENT_WIZ_BAN);
		setMessage("Mapped Parameters");
		this.userSites = serverData.getUserSites();
		this.element = element;
	}

	public Element getBackingElement() {
		return element;
	}

	@Override
	public void setVisible(boolean visible) {		
		super.setVisible(visible);		
		// Runs on every show, putting each parameter of the element into the table.
		if (visible) {
			final List<MapParameter> mParams = element.getMapParameters();
			for (MapParameter p : mParams) {
				mapParams.put(p);
			}
		}
	}
	/**
	 * Returns true when the key and site pair is in ignoreKeys or absent from the table; otherwise
	 * it shows an information box and returns false. Example: editing key a on site s and changing
	 * only the value builds the same unique key as the ignored original row, so the save is
	 * allowed.
	 */
	final boolean validateUniqueMapParam(Shell parent, String key, String siteName, List<String> ignoreKeys){
		String uKey = WizardPageUtil.buildMapParamUniqueKey(key, siteName);
		if(ignoreKeys!=null && ignoreKeys.contains(uKey)){
			return true;
		}
		if(!mapParams.contains(uKey)){
			return true;
		}
		MessageDialog.openInformation(parent, "Duplicate Combination",  "Key: "+key+" already exists for site: "+ siteName);
		return false;
	}
	/**
	 * Clears the element's list and refills it from the table's values, so after any change the
	 * element mirrors the table exactly; deleted rows disappear from it too.
	 */
	final void updateMapParams(){
		final List<MapParameter> pParams = element.getMapParameters();
		pParams.clear();
		pParams.addAll(mapParams.getData().values());
	}
	@Override
	public void createControl(Composite parent) {

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		/** ******[ Map Parameters ] ****** */
		mapParams = KeyValuePairTable.<MapParameter> create(composite, "Key", "Value","Types","Sites")
		.buildKey(item->WizardPageUtil.buildMapParamUniqueKey(item.getKey(), item.getSite().getName()) )
		.buildRow(item-> new String[]{item.getKey(),item.getValue(),item.getType().label(),item.getSite().getName()} );
		// Any change of selection re-evaluates which buttons may be used.
		mapParams.getTable().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				updateButtons();
			}
		});

		final Group mapButtons = WizardPageUtil.createCenteredGroup(composite, "", 2, 3);

		addParams = new Button(mapButtons, SWT.PUSH);
		addParams.setText("Add");
		addParams.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				final KeyValuePairDialog<MapParameter> dlg =new KeyValuePairDialog<MapParameter>(mapParams) {

					private Text key;
					private Text value;
					private Combo type;
					private Combo site;
					@Override
					public boolean checkOkEnabled() {
						// Only the name must be non-blank; an empty value is accepted.
						return StringUtils.isNotBlank(key.getText());
					}
					@Override
					public void createUI() {
						final Shell shell = getShell(); 
						WizardPageUtil.createLabel(shell, "Name", 1);
						key = WizardPageUtil.createText(shell);
						key.addModifyListener(new ModifyListener() {

							@Override
							public void modifyText(ModifyEvent e) {
								// Re-checked on every keystroke in the name field.
								okButton().setEnabled(checkOkEnabled());
							}
						});

						WizardPageUtil.createLabel(shell, "Value", 1);
						value = WizardPageUtil.createText(shell);

						WizardPageUtil.createLabel(shell, "Types", 1);
						type = WizardPageUtil.createCombo(shell);
						final String[] labels = MapParameter.Type.labels();
						type.setItems(labels);
						type.setText(labels[0]);


						WizardPageUtil.createLabel(shell, "Sites", 1);
						site = WizardPageUtil.createCombo(shell);
						// The first site is preselected, so at least one user site is expected.
						final String[] sites = MapParamsPage.this.userSites.values().stream().toArray(String[]::new);
						site.setItems(sites);
						site.setText(sites[0]);
					}
					@Override
					public void ok() {
						final Shell shell = getShell();
						// With no ignore list, any existing row with the same key and site blocks
						// the add and the dialog stays open.
						boolean enableOk = validateUniqueMapParam(shell,key.getText(),site.getText(),null);
						if(enableOk){
							getTable().put(
									MapParameter.create(key.getText(),value.getText(), 
											MapParameter.Type.fromLabel(type.getText()),
											MapParameter.Site.fromName(MapParamsPage.this.userSites, site.getText()) ));
							// The element is synced before the dialog shell is disposed.
							updateMapParams();
							updateButtons();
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


		removeParams = new Button(mapButtons, SWT.PUSH);
		removeParams.setText("Delete");
		removeParams.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Removes the selected rows, rewrites the element from what remains, then disables
				// Delete and Edit because no row stays selected.
				mapParams.removeSelection();
				updateMapParams();
				updateButtons();

			}
		});
		removeParams.setEnabled(false);

		editParams = new Button(mapButtons, SWT.PUSH);
		editParams.setText("Edit");
		editParams.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {

				final KeyValuePairDialog<MapParameter> dlg = new KeyValuePairDialog<MapParameter>(mapParams) {

					private Text key;
					private Text value;
					private Combo type;
					private Combo site;
					// Captured once in createUI, so the dialog keeps editing the row that was
					// selected when it opened.
					private String selectedKey;
					@Override
					public boolean checkOkEnabled() {
						if(StringUtils.isBlank(key.getText()))
							return false;

						// Builds a parameter from the current fields and compares it with the
						// stored row using MapParameter.equals, so Save is enabled only when the
						// name is non-blank and something actually changed.
						MapParameter previous = MapParamsPage.this.mapParams.getData().get(selectedKey);
						MapParameter current = MapParameter.create(
								key.getText(),
								value.getText(), 
								MapParameter.Type.fromLabel(type.getText()),
								MapParameter.Site.fromName(MapParamsPage.this.userSites, site.getText())
								);
						return !previous.equals(current);
					}
					@Override
					public void createUI() {
						final Shell shell = getShell();
						// Edit is only enabled while a row is selected, so a selected key is
						// expected here.
						selectedKey = mapParams.getSelectedKey();
						WizardPageUtil.createLabel(shell, "Name", 1);
						key = WizardPageUtil.createText(shell);
						// Column indexes follow the buildRow order: 0 key, 1 value, 2 type label,
						// 3 site name.
						key.setText(MapParamsPage.this.mapParams.getValue(
								selectedKey, 0));
						key.addModifyListener(new ModifyListener() {

							@Override
							public void modifyText(ModifyEvent e) {
								okButton().setEnabled(checkOkEnabled());
							}
						});

						WizardPageUtil.createLabel(shell, "Value", 1);
						value = WizardPageUtil.createText(shell);
						value.setText(MapParamsPage.this.mapParams.getValue(
								selectedKey, 1));
						value.addModifyListener(new ModifyListener() {
							@Override
							public void modifyText(ModifyEvent e) {
								okButton().setEnabled(checkOkEnabled());
							}
						});


						WizardPageUtil.createLabel(shell, "Types", 1);

						type = WizardPageUtil.createCombo(shell);
						String[] labels = MapParameter.Type.labels();
						type.setItems(labels);
						String typeValue = MapParamsPage.this.mapParams.getValue(
								selectedKey, 2);
						// Round-tripping the stored label through fromLabel makes the combo text
						// match an entry from Type.labels().
						typeValue = MapParameter.Type.fromLabel(typeValue).label();
						type.setText(typeValue);
						type.addListener(SWT.Selection, new Listener() {
							@Override
							public void handleEvent(Event event) {
								okButton().setEnabled(checkOkEnabled());
							}
						});


						WizardPageUtil.createLabel(shell, "Sites", 1);
						site = WizardPageUtil.createCombo(shell);
						String[] sites =  MapParamsPage.this.userSites.values().stream().toArray(String[]::new);
						site.setItems(sites);
						String selectedSite =  MapParamsPage.this.mapParams.getValue(
								selectedKey, 3);
						// A stored site no longer among the user's sites falls back to the first
						// listed site.
						if(!ArrayUtils.contains(sites, selectedSite))
							selectedSite = sites[0];
						site.setText(selectedSite);
						site.addListener(SWT.Selection, new Listener() {
							@Override
							public void handleEvent(Event event) {
								okButton().setEnabled(checkOkEnabled());
							}
						});

					}
					@Override
					public void ok() {
						final Shell shell = getShell();
						// The original row's unique key, rebuilt from columns 0 and 3, is ignored
						// so keeping the same key and site counts as unique; moving to a pair
						// another row holds is refused.
						boolean enableOk = validateUniqueMapParam(shell,key.getText(),site.getText(),
								Arrays.asList(WizardPageUtil.buildMapParamUniqueKey(
										MapParamsPage.this.mapParams.getValue(
												selectedKey, 0),
												MapParamsPage.this.mapParams.getValue(
														selectedKey, 3)))
								);
						// On a duplicate, Save is disabled until a field changes and
						// checkOkEnabled runs again.
						okButton().setEnabled(enableOk);
						if(enableOk){
							// Replaces the row stored under the original key, so a changed key or
							// site moves the entry rather than adding a second one.
							getTable().update(selectedKey,
									MapParameter.create(key.getText(),value.getText(),
											MapParameter.Type.fromLabel(type.getText()),
											MapParameter.Site.fromName(MapParamsPage.this.userSites, site.getText())
											));
							
							updateMapParams();
							updateButtons();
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

		// The page is complete from the start; an element with no mapped parameters is valid.
		setPageComplete(true);

		parent.pack();

		setControl(composite);
	}

	/**
	 * Delete and Edit are enabled exactly when the table has at least one selected row; Add stays
	 * enabled.
	 */
	final void updateButtons(){
		final Table table = mapParams.getTable();
		boolean hasSelection = table.getSelectionCount()>0;
		removeParams.setEnabled(hasSelection);
		editParams.setEnabled(hasSelection);
	}
	


}
