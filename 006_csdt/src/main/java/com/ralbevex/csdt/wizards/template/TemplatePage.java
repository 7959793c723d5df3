/*
 * Builds and runs one page of the template wizard. The page edits a Template, either a new one
 * with default values or one passed in for editing. Each SWT control writes its value into that
 * Template through a listener. Many listeners also call a UICheckpoint, whose fallthrough body
 * regenerates dependent fields such as the asset types, subtypes, root element, storage path and
 * page name, and refreshes the page error. The server lookups (user sites, asset types, enabled
 * types per site, controllers per site) are cached in the shared TemplateData and fetched only
 * when missing. The page has its own call order: createControl builds the widgets, then
 * setVisible(true) copies the Template into them.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.Images;
import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.util.rest.RestUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;
import com.ralbevex.csdt.valueobject.enumeration.TemplateUsage;
import com.ralbevex.csdt.valueobject.ui.ControllerElement;
import com.ralbevex.csdt.valueobject.ui.Template;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.widgets.ControllerSelectionDialog;
import com.ralbevex.csdt.widgets.OpenFilteredItemsSelectionDialogButton;
import com.ralbevex.csdt.wizards.TemplateWizard;
import com.ralbevex.rest.beans.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

/**
 * Edit mode is set by the injected flag. In edit mode setVisible disables the identity fields
 * (site, name, controller, asset type, subtypes, usage, element type, root element, storage path),
 * and the checkpoints skip regenerating them.
 */
public class TemplatePage extends WizardPage {

	/**
	 * Key under which each element-type radio button stores its ElementFileType, so setVisible can
	 * find the button that matches the template without comparing labels.
	 */
	private static final String ELEMENT_TYPE_KEY = "__ELEMENT__TYPE__";

	private Combo site;
	/**
	 * Reacts to a new site choice. It saves the site as the project's active site, which is the
	 * value defaultSite reads the next time the wizard opens, then reloads the asset types for
	 * that site.
	 */
	private WizardPageUtil.UICheckpoint siteCheckpoint = new WizardPageUtil.UICheckpoint() {
		@Override
		protected void fallthrough() {
			String siteName = site.getText();

			GlobalState.INSTANCE.getProjectManager().setProperty(project, Configuration.ACTIVE_SITE, siteName);

			template.setSite(siteName);

			enableControllerChooser();

			// Keeps the previous asset type so populateAssetType can reselect it if the new site
			// still enables it. Otherwise the combo falls back to the "any asset type" entry.
			String prevAssetType = assetType.getText();

			populateAssetType(prevAssetType);
			String newAssetType = assetType.getText();
			boolean changed = !prevAssetType.equals(newAssetType);
			// The "any asset type" entry exists only in the combo and is stored in the template as
			// an empty string. For example, switching to a site that does not enable "Article"
			// shows the sentinel and stores "".
			if ("Can apply to any asset type".equals(newAssetType)) {
				newAssetType = "";
			}
			template.setAssetType(newAssetType);

			// Subtypes and element fields are rebuilt only when the visible asset type actually
			// changed, so reselecting a site that keeps the same type leaves the user's subtype
			// selection and edits alone.
			if (changed) {
				populateSubType();
				reviewElementParameters("Asset Type changed",
						"Asset Type has been changed, Do you want to regenerate the element entries?");
			}
		}
	};

	private Text name;
	/**
	 * Copies the name into the template and refreshes the error. In create mode it also rederives
	 * the root element, storage path and page name, because all three are built from the name.
	 */
	private WizardPageUtil.UICheckpoint nameCheckpoint = new WizardPageUtil.UICheckpoint() {
		@Override
		protected void fallthrough() {
			template.setName(name.getText());

			setPageError();

			if (!injected) {
				populateElementFields();
			}
		}
	};

	private Text description;

	private Text controller;
	private Button controllerChooser;

	private Combo assetType;
	/**
	 * Runs when the user picks an asset type. It maps the sentinel to "", reloads that type's
	 * subtypes and regenerates the element fields whose auto-population is still enabled.
	 */
	private WizardPageUtil.UICheckpoint assetTypeCheckpoint = new WizardPageUtil.UICheckpoint() {
		@Override
		protected void fallthrough() {
			String assetTypeValue = assetType.getText();
			if ("Can apply to any asset type".equals(assetTypeValue)) {
				assetTypeValue = "";
			}

			template.setAssetType(assetTypeValue);

			populateSubType();
			reviewElementParameters("Asset Type changed",
					"Asset Type has been changed, Do you want to regenerate the element entries?");
		}
	};

	private List subType;

	private Combo usage;
	private Text elementDescription;

	private java.util.List<Button> elementTypes;
	/**
	 * Any change of element type rebuilds the storage path. The root element is rebuilt too,
	 * because buildStoragePath takes it as input.
	 */
	private WizardPageUtil.UICheckpoint elementTypeCheckpoint = new WizardPageUtil.UICheckpoint() {
		@Override
		protected void fallthrough() {
			populateElementFields();
		}
	};

	private Text rootElement;
	/**
	 * True until the user types a non-blank root element by hand. While true,
	 * populateElementFields may overwrite the field. It becomes true again when the field is
	 * cleared or when reviewElementParameters runs.
	 */
	private boolean autoPopulateRootElement = true;
	private WizardPageUtil.UICheckpoint rootElementCheckpoint = new WizardPageUtil.UICheckpoint() {
		@Override
		protected void fallthrough() {
			// In edit mode the template's root element is never written from the widget, so the
			// value that was passed in is kept.
			if (!injected) {
				template.setRootElement(rootElement.getText());
				setPageError();
			}
		}
	};

	private Text storagePath;
	/**
	 * Same rule as autoPopulateRootElement, applied to the storage path field.
	 */
	private boolean autoPopulateStoragePath = true;
	private WizardPageUtil.UICheckpoint storagePathCheckpoint = new WizardPageUtil.UICheckpoint() {
		@Override
		protected void fallthrough() {
			if (!injected) {
				template.setStoragePath(storagePath.getText());
				setPageError();
			}
		}
	};

	private Text elementParameters;

	private Text additionalElementParameters;

	/**
	 * The single model object shared with later wizard pages through siteEntryPage. Every listener
	 * writes into it, and setVisible reads from it.
	 */
	private final Template template;
	/**
	 * True when an existing template was passed in for editing, false when a new one is created.
	 */
	private final boolean injected;

	private TemplateWizard.TemplateData serverData;

	/**
	 * Site names, taken from the values of the user-site map in the server data. They fill the
	 * site combo and are the fallback list for defaultSite.
	 */
	private String[] usersites;

	/**
	 * Every asset type known to the server. populateSubType looks up the subtypes of the chosen
	 * type in it.
	 */
	private Collection<Type> allTypes;
	/**
	 * The asset type names enabled for the current site. Starts empty and is replaced by each
	 * populateAssetType call.
	 */
	private String[] assetTypes;
	/**
	 * Subtype names shown in the list, with "Any" first. Starts empty and is kept unchanged while
	 * the asset type text is blank.
	 */
	private String[] subTypes;

	private ProjectId project;

	private boolean siteNotBlank() {
		return StringUtils.isNotBlank(template.getSite());
	}

	private void setSiteError() {
		setErrorMessage(siteNotBlank() ? null : "Please provide a site");
	}

	private boolean nameNotBlank() {
		return StringUtils.isNotBlank(template.getName());
	}

	private void setNameError() {
		setErrorMessage(nameNotBlank() ? null : "Please provide a name");
	}

	private boolean rootElementNotBlank() {
		return StringUtils.isNotBlank(template.getRootElement());
	}

	private void setRootElementError() {
		setErrorMessage(rootElementNotBlank() ? null : "Please provide the root element or re-select element type to restore");
	}

	private boolean storagePathNotBlank() {
		return StringUtils.isNotBlank(template.getStoragePath());
	}

	private void setStoragePathError() {
		setErrorMessage(storagePathNotBlank() ? null : "Please provide the storage path or re-select element type to restore");
	}

	/**
	 * Shows only the first failing check, in the order site, name, root element, storage path.
	 * Each setter clears the message when its value is present, so when all four pass the message
	 * ends up null.
	 */
	private void setPageError() {
		setSiteError();
		if (!siteNotBlank())
			return;

		setNameError();
		if (!nameNotBlank())
			return;

		setRootElementError();
		if (!rootElementNotBlank())
			return;

		setStoragePathError();
		if (!storagePathNotBlank())
			return;
	}

	public TemplatePage(TemplateWizard.TemplateData serverData) {
		this(null, serverData);
	}

	/**
	 * @param injected
	 *            template to edit, or null to create a new one
	 * @param serverData
	 */
	public TemplatePage(Template injected, TemplateWizard.TemplateData serverData) {
		super(Constants.TITLE_NEW_TEMPLATE, Constants.TITLE_NEW_TEMPLATE, Images.IMAGE_TEMPLATE_WIZ_BAN);
		setMessage(Constants.TITLE_NEW_TEMPLATE);

		this.serverData = serverData;

		this.project = serverData.project();

		// Only the site names (the map values) are kept. The order of this array decides which
		// site defaultSite falls back to.
		this.usersites = serverData.getUserSites().values().stream().toArray(String[]::new);

		this.allTypes = serverData.getAllAssetTypes();

		this.assetTypes = new String[0];
		this.subTypes = new String[0];

		// A non-null argument means edit mode, and that template object is edited directly.
		// Otherwise a fresh Template gets default site, unspecified usage and the JSP element
		// type.
		this.injected = injected != null;
		if (this.injected) {
			this.template = injected;
		} else {
			this.template = new Template();
			setDefaultProperties();
		}
	}

	private void setDefaultProperties() {
		template.setSite(defaultSite());
		template.setUsage(TemplateUsage.UNSPECIFIED);
		template.setElementType(ElementFileType.JSP_T);
	}

	/**
	 * Uses the project's stored active site when isSiteSelected accepts it against the user sites.
	 * Otherwise it uses the first entry of usersites.
	 */
	private String defaultSite() {
		// use existing project site or select first from the list
		return WizardPageUtil.isSiteSelected(project, usersites)
				? GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.ACTIVE_SITE) : usersites[0];
	}

	/**
	 * Has the page been injected with a template for editing? If so, some fields
	 * will not be enabled to prevent inconsistencies.
	 */
	private boolean isInjected() {
		return this.injected;
	}

	/**
	 * 
	 * @return the backing template
	 */
	public Template getBackingTemplate() {
		return this.template;
	}

	/**
	 * Re-enable auto-population of the root element and storage path and
	 * regenerate them if either one has a value.
	 * 
	 * @param title
	 * @param prompt
	 */
	private void reviewElementParameters(String title, String prompt) {
		// Turns auto-population back on for both fields, which discards the user's manual edits of
		// them. The two parameters are not read here.
		autoPopulateRootElement = true;
		autoPopulateStoragePath = true;
		String rootElementValue = rootElement.getText();
		String storagePathValue = storagePath.getText();
		// Regenerates only if either field already has text. When both are still empty, for
		// example before any name is typed, nothing is filled in yet.
		if (StringUtils.isNotBlank(rootElementValue) || StringUtils.isNotBlank(storagePathValue)) {
			populateElementFields();
		}
	}

	/**
	 * Derive root element, storage path and page name from the template name,
	 * asset type and element type.
	 */
	private void populateElementFields() {
		// Root element comes from name and asset type, and storage path from that root element and
		// the element type, so this order is required. Each value is written to the widget and the
		// template only while its auto-populate flag is on.
		String rootElementName = WizardPageUtil.buildRootElement(template.getName(), template.getAssetType());
		String storagePathValue = WizardPageUtil.buildStoragePath(rootElementName, template.getElementType());
		if (autoPopulateStoragePath) {
			storagePath.setText(storagePathValue);
			template.setStoragePath(storagePathValue);
		}
		if (autoPopulateRootElement) {
			rootElement.setText(rootElementName);
			template.setRootElement(rootElementName);
		}

		// The page name is always recomputed from the site and the derived root element, even when
		// the user has frozen the root element field by hand. So it can differ from what that
		// field shows.
		String pageName = WizardPageUtil.buildPagenameFromRootElement(template.getSite(), rootElementName);
		template.setPageName(template.getSite(), pageName);
	}

	private void populateSite() {
		site.setItems(usersites);
	}

	/**
	 * Fill in the asset type widget
	 * 
	 * @param assetTypeName
	 */
	private void populateAssetType(String assetTypeName) {
		// The shell and site name are captured into locals because the fetch callbacks below use
		// them.
		String siteName = template.getSite();
		Shell shell = getShell();
		// Enabled types are fetched from the server only once per site. The result is stored in
		// the shared TemplateData, and a failed connection shows the no-connection dialog.
		if (!serverData.hasEnabledAssetType(siteName)) {
			serverData.fetch(() -> RestProvider.getEnabledTypes(shell, project, siteName),
					dataSetter -> ((TemplateWizard.TemplateData) dataSetter.self()).setEnabledAssetTypesForSite(siteName,
							RestUtil.getEnabledTypesWithDefault(dataSetter.value())),
					() -> ConnectionFeedbackDialog.noConnection(shell));
		}
		this.assetTypes = serverData.getEnabledAssetTypesForSite(siteName);
		assetType.setItems(assetTypes);
		// A null name becomes "", which is never in the list, so the combo shows the "any asset
		// type" entry. Example: with enabled types [Page, Article], passing "Article" keeps it,
		// and passing "Media" or null shows the sentinel.
		String targetAssetTypeName = StringUtils.defaultString(assetTypeName);

		targetAssetTypeName = ArrayUtils.contains(assetTypes, targetAssetTypeName) ? targetAssetTypeName
				: "Can apply to any asset type";

		assetType.setText(targetAssetTypeName);
	}

	/**
	 * Fill in the subtype list for the selected asset type
	 */
	private void populateSubType() {
		// The combo text can be the sentinel, and then that string is passed to
		// getAssetSubTypesArray like any other type name.
		String assetTypeName = assetType.getText();
		if (StringUtils.isNotBlank(assetTypeName)) {
			// "Any" is placed at index 0. Example: subtypes [A, B] become [Any, A, B].
			this.subTypes = ArrayUtils.add(RestUtil.getAssetSubTypesArray(allTypes, assetTypeName), 0, "Any");
		}
		subType.setItems(subTypes);
	}

	/**
	 * Populate the usage
	 */
	private void populateUsage() {
		usage.setItems(TemplateUsage.descriptions());
	}

	/**
	 * @param page
	 * @param parentGroup
	 */
	private void populateElementTypes(WizardPage page, Group parentGroup) {
		// The list is reused if it exists so elementTypes holds only the buttons of the current
		// group. The old buttons are not disposed here.
		if (elementTypes == null) {
			elementTypes = new ArrayList<Button>();
		} else {
			elementTypes.clear();
		}
		for (ElementFileType each : ElementFileType.values(ElementType.TEMPLATE)) {
			createElementTypeOption(page, parentGroup, each);
		}
	}

	private void enableControllerChooser() {
		controllerChooser.setEnabled(siteNotBlank());
	}

	/**
	 * @param page
	 * @param parentGroup
	 * @param type
	 */
	private void createElementTypeOption(WizardPage page, Group parentGroup, final ElementFileType type) {
		// One radio button for each template element file type. Selecting one stores that type in
		// the template first, then runs the element type checkpoint so the derived fields use it.
		Button option = new Button(parentGroup, SWT.RADIO);
		elementTypes.add(option);
		option.setText(type.label());
		option.setData(ELEMENT_TYPE_KEY, type);
		option.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				template.setElementType(type);
				elementTypeCheckpoint.validate(page);
			}
		});
	}

	/**
	 * Runs after most edits so the name, root element and storage path checkpoints re-check the
	 * page. The name checkpoint runs last, and in create mode it can rederive fields the other two
	 * just checked.
	 */
	private void validatePage(WizardPage page) {
		storagePathCheckpoint.validate(page);
		rootElementCheckpoint.validate(page);
		nameCheckpoint.validate(page);
	}

	/**
	 * Check quality of input
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		// The site is not part of completion. It is reported only by setPageError's message.
		return nameNotBlank() && rootElementNotBlank() && storagePathNotBlank();
	}

	/**
	 * Populate the fields from the backing template when the page becomes
	 * visible.
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		// The controls are filled only when the page is shown. The widgets must already exist, so
		// createControl has to run before this.
		if (visible) {
			// populate.

			// site
			if (!Arrays.asList(usersites).contains(template.getSite())) {
				template.setSite(defaultSite());
			}

			// SWT Text.setText fires modify listeners, so each programmatic setText below also
			// runs the matching listener and checkpoint, and these may write back into the
			// template.
			site.setText(template.getSite());
			site.setEnabled(!isInjected());

			// name
			name.setText(StringUtils.defaultString(template.getName()));
			name.setEnabled(!isInjected());

			// description
			description.setText(StringUtils.defaultString(template.getDescription()));
			description.setEnabled(true);

			// controller
			ControllerElement controllerElement = template.getControllerElement();
			controller.setText(controllerElement == null ? "" : StringUtils.defaultString(controllerElement.getName()));
			controller.setEnabled(!isInjected());

			// asset type
			populateAssetType(template.getAssetType());
			assetType.setEnabled(!isInjected());

			// sub type
			populateSubType();
			// Choose which subtypes to select. Start from the template's subtypes, or "Any" when
			// there are none, and keep only those that exist in the current list. Example:
			// template [X, A] with list [Any, A, B] gives [A]. If nothing remains, "Any" is
			// selected.
			java.util.List<String> injectedSubTypes = template.getSubtypes();
			java.util.List<String> subTypesToSelect = new ArrayList<>(
					injectedSubTypes != null && injectedSubTypes.size() != 0 ? injectedSubTypes : Arrays.asList("Any"));
			subTypesToSelect.retainAll(Arrays.asList(subTypes));
			if (subTypesToSelect.size() == 0) {
				subTypesToSelect.add("Any");
			}
			// The template's subtype list is cleared and rebuilt from the loop below, so
			// afterwards it holds exactly the selected list items, in list order.
			injectedSubTypes.clear();

			int count = subType.getItemCount();
			for (int index = 0; index < count; index++) {
				String each = subType.getItem(index);
				if (subTypesToSelect.contains(each)) {
					subType.select(index);
					injectedSubTypes.add(each);
				} else {
					subType.deselect(index);
				}
			}

			subType.setEnabled(!isInjected());

			// usage
			populateUsage();
			// Defaults to the first usage description when the template has no usage.
			String selectedUsage = TemplateUsage.descriptions()[0];
			if (template.getUsage() != null) {
				selectedUsage = template.getUsage().description();
			}
			usage.setText(selectedUsage);
			usage.setEnabled(!isInjected());

			// element description
			elementDescription.setText(StringUtils.defaultString(template.getElementDescription()));
			elementDescription.setEnabled(true);

			// element type
			for (Button each : elementTypes) {
				each.setEnabled(!isInjected());
				ElementFileType type = ElementFileType.class.cast(each.getData(ELEMENT_TYPE_KEY));
				each.setSelection(type == template.getElementType());
			}

			// root element
			rootElement.setText(StringUtils.defaultString(template.getRootElement()));
			rootElement.setEnabled(!isInjected());

			// storage path
			storagePath.setText(StringUtils.defaultString(template.getStoragePath()));
			storagePath.setEnabled(!isInjected());

			// element parameters
			elementParameters.setText(StringUtils.defaultString(template.getElementParameters()));
			elementParameters.setEnabled(true);

			// additional element parameters
			additionalElementParameters.setText(StringUtils.defaultString(template.getAdditionalElementParameters()));
			additionalElementParameters.setEnabled(true);

			// Clears any message the listeners above set while the widgets were being filled
			// programmatically.
			setErrorMessage(null);
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		final WizardPage self = this;
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout compositeLayout = new GridLayout();
		// Three columns: each label takes one column and its control spans the other two. The
		// controller row splits those two columns between its text field and the Choose button.
		compositeLayout.numColumns = 3;
		compositeLayout.makeColumnsEqualWidth = false;
		composite.setLayout(compositeLayout);

		// The create calls must stay in this order. The grid fills row by row, so the order is the
		// layout order.
		createSiteControl(self, composite);
		createNameControl(self, composite);
		createDescriptionControl(self, composite);
		createControllerControl(self, composite);
		createTypeControl(self, composite);
		createSubtypeControl(self, composite);
		createUsageControl(self, composite);
		createElementDescriptionControl(self, composite);
		createElementTypeControl(self, composite);
		createRootElementControl(self, composite);
		createStoragePathControl(self, composite);
		createElementParameterControl(self, composite);
		createElementAdditionalParameterControl(self, composite);

		// Completion is based on the template alone, since no widget has been filled with data
		// yet.
		setPageComplete(isPageComplete());
		parent.pack();
		setControl(composite);
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createSiteControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Site:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		site = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, 0, true, false);
		gridData.horizontalSpan = 2;
		site.setLayoutData(gridData);
		populateSite();

		site.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				siteCheckpoint.validate(self);
				validatePage(self);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createNameControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Name:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		name = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, 0, true, false);
		gridData.horizontalSpan = 2;
		name.setLayoutData(gridData);
		// Focus goes to the name field only when a site is already set, which is the case once
		// setDefaultProperties has run.
		if (siteNotBlank()) {
			this.name.setFocus();
		}

		name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				nameCheckpoint.validate(self);
			}
		});
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createDescriptionControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Description:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		description = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, 0, true, false);
		gridData.horizontalSpan = 2;
		description.setLayoutData(gridData);

		description.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				template.setDescription(description.getText());
				validatePage(self);
			}
		});
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createControllerControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Controller:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		controller = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, 0, true, false);
		gridData.horizontalSpan = 1;
		controller.setLayoutData(gridData);

		controller.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage(self);
			}
		});

		// The button is an SWT push button, and OpenFilteredItemsSelectionDialogButton opens the
		// filtered selection dialog from it.
		controllerChooser = new Button(composite, SWT.PUSH);
		controllerChooser.setText("Choose...");
		gridData = new GridData(SWT.RIGHT, 0, false, false);
		gridData.horizontalSpan = 1;
		controllerChooser.setLayoutData(gridData);

		// The site is read once, here. Both the controller fetch and the dialog below use the site
		// as it was when the control was created.
		String siteName = template.getSite();

		Shell shell = getShell();
		// Controllers for the site are fetched once and cached in the shared TemplateData. A
		// failed connection shows the no-connection dialog.
		if (!serverData.hasControllersForSite(siteName)) {
			this.serverData.fetch(() -> RestProvider.getControllers(shell, project, siteName),
					dataSetter -> ((TemplateWizard.TemplateData) dataSetter.self()).setControllersForSite(siteName, dataSetter.value()),
					() -> ConnectionFeedbackDialog.noConnection(shell));
		}

		new OpenFilteredItemsSelectionDialogButton(controllerChooser, Constants.TITLE_CHOOSE_SITE) {

			@Override
			protected FilteredItemsSelectionDialog newFilteredItemsSelectionDialog(Shell shell) {

				// anonymous subclass so the selection is written back to this page
				FilteredItemsSelectionDialog dialog = new ControllerSelectionDialog(shell, siteName,
						serverData.getControllersForSite(siteName)) {
					@Override
					protected void onSelect(ControllerElement selection) {
						// Picking a controller sets both the visible name and the template's
						// ControllerElement. Typing in the text field does not update the
						// template.
						controller.setText(selection.getName());
						template.setControllerElement(selection);
					}

				};

				// The "**" pattern passed to setInitialPattern sets the dialog's starting filter
				// text.
				dialog.setInitialPattern("**");
				return dialog;
			}
		};
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createTypeControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Asset type:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		assetType = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, 0, true, false);
		gridData.horizontalSpan = 2;
		assetType.setLayoutData(gridData);

		assetType.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				assetTypeCheckpoint.validate(self);
				validatePage(self);
			}
		});
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createSubtypeControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Subtype:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		// A multi-select list, so the template can hold several subtypes.
		subType = new List(composite, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		gridData.widthHint = subType.getBorderWidth();
		// The list is made five items tall.
		gridData.heightHint = subType.getItemHeight() * 5;
		subType.setLayoutData(gridData);

		subType.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The template's subtype list is cleared and refilled in place from the widget
				// selection. The list object itself is never replaced.
				java.util.List<String> selection = Arrays.asList(subType.getSelection());
				template.getSubtypes().clear();
				template.getSubtypes().addAll(selection);
				validatePage(self);
			}
		});
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createUsageControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Usage:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		usage = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, 0, true, false);
		gridData.horizontalSpan = 2;
		usage.setLayoutData(gridData);

		usage.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The chosen description is mapped back to its TemplateUsage value.
				template.setUsage(TemplateUsage.valueByTemplateDescription(usage.getText()));
				validatePage(self);
			}
		});
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createElementDescriptionControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Element Description:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		elementDescription = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, 0, true, false);
		gridData.horizontalSpan = 2;
		elementDescription.setLayoutData(gridData);

		elementDescription.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				template.setElementDescription(elementDescription.getText());
				validatePage(self);
			}
		});
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createElementTypeControl(WizardPage self, Composite composite) {
		Group elementType = new Group(composite, SWT.NONE);
		elementType.setText("Element Type");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		elementType.setLayoutData(gridData);
		GridLayout layout = new GridLayout();
		// Five radio buttons per row inside the element type group.
		layout.numColumns = 5;
		elementType.setLayout(layout);

		populateElementTypes(self, elementType);
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createRootElementControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Root Element:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		rootElement = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, 0, true, false);
		gridData.horizontalSpan = 2;
		rootElement.setLayoutData(gridData);
		rootElement.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				rootElementCheckpoint.validate(self);
			}
		});

		// A key press or release that leaves non-blank text freezes the field, so later
		// auto-population will not overwrite it. Deleting all text lets auto-population fill it
		// again.
		rootElement.addKeyListener(new KeyListener() {

			/**
			 * If the root element has been edited, disable autoPopulate
			 */
			@SuppressWarnings("synthetic-access")
			@Override
			public void keyReleased(KeyEvent event) {
				toggleAutoPopulate();
				rootElementCheckpoint.validate(self);
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void keyPressed(KeyEvent event) {
				toggleAutoPopulate();
				rootElementCheckpoint.validate(self);
			}

			private void toggleAutoPopulate() {
				if (StringUtils.isNotBlank(rootElement.getText())) {
					autoPopulateRootElement = false;
				} else {
					autoPopulateRootElement = true;
				}
			}
		});
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createStoragePathControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Storage path:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		storagePath = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, 0, true, false);
		gridData.horizontalSpan = 2;
		storagePath.setLayoutData(gridData);
		storagePath.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				storagePathCheckpoint.validate(self);
			}
		});

		// Same freeze rule as the root element field, applied to the storage path and its
		// auto-populate flag.
		storagePath.addKeyListener(new KeyListener() {

			/**
			 * If the storage path has been edited, disable autoPopulate
			 */
			@SuppressWarnings("synthetic-access")
			@Override
			public void keyReleased(KeyEvent event) {
				toggleAutoPopulate();
				storagePathCheckpoint.validate(self);
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void keyPressed(KeyEvent event) {
				toggleAutoPopulate();
				storagePathCheckpoint.validate(self);
			}

			private void toggleAutoPopulate() {
				if (StringUtils.isNotBlank(storagePath.getText())) {
					autoPopulateStoragePath = false;
				} else {
					autoPopulateStoragePath = true;
				}
			}
		});
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createElementParameterControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Element Parameter:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		elementParameters = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, 0, true, false);
		gridData.horizontalSpan = 2;
		elementParameters.setLayoutData(gridData);

		elementParameters.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				template.setElementParameters(elementParameters.getText());
				validatePage(self);
			}
		});
	}

	/**
	 * 
	 * @param self
	 * @param composite
	 */
	private void createElementAdditionalParameterControl(WizardPage self, Composite composite) {
		GridData gridData = null;
		Label label = new Label(composite, SWT.NULL);
		label.setText("Additional Element Parameters:");
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);

		additionalElementParameters = new Text(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, 0, true, false);
		gridData.horizontalSpan = 2;
		additionalElementParameters.setLayoutData(gridData);

		additionalElementParameters.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				template.setAdditionalElementParameters(additionalElementParameters.getText());
				validatePage(self);
			}
		});
	}

	public SiteEntryPage siteEntryPage() {
		// The next page gets the same server data, the same template object and the same edit
		// flag, so everything entered here is visible there.
		return new SiteEntryPage(serverData, getBackingTemplate(), isInjected());
	}
}
