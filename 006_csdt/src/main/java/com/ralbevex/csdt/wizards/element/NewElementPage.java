/*
 * Backs a wizard page that creates or edits an element: SWT controls feed a single Element object,
 * and the page validates it and derives some of its fields. Each editable field has a listener
 * that writes its text into the element and runs a UICheckpoint whose fallthrough holds that
 * field's follow-up work. Name and element-type changes rebuild the root element and storage path
 * through populateElementFields. Two autoPopulate flags stop that rebuild from overwriting text
 * the user has typed. setVisible copies the element back into the controls, so createControl must
 * run before the page is shown.
 */
package com.ralbevex.csdt.wizards.element;

import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.Images;
import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;
import com.ralbevex.csdt.valueobject.ui.Element;
import com.ralbevex.csdt.wizards.ElementWizard;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewElementPage extends WizardPage {
	/**
	 * Key under which each element-type radio button stores its ElementFileType, so setVisible can
	 * find the button that matches the element's type.
	 */
	private static final String ELEMENT_TYPE_KEY = "__ELEMENT__TYPE__";

	private Combo site;
	/**
	 * Besides updating the element, stores the chosen site as the project's ACTIVE_SITE property,
	 * so defaultSite picks it up the next time a page is built for the same project.
	 */
	private WizardPageUtil.UICheckpoint siteCheckpoint = new WizardPageUtil.UICheckpoint() {

		@Override
		protected void fallthrough() {
			String siteName = site.getText();
			GlobalState.INSTANCE.getProjectManager().setProperty(project,
					Configuration.ACTIVE_SITE, siteName);
			element.setSite(siteName);
		}
	};

	private Text name;
	/**
	 * Runs on every edit of the name, so the root element and storage path follow the name while
	 * their auto-populate flags are still set.
	 */
	private WizardPageUtil.UICheckpoint nameCheckpoint = new WizardPageUtil.UICheckpoint() {

		@Override
		protected void fallthrough() {
			element.setName(name.getText());
			setPageError();
			populateElementFields();
		}
	};

	private Text description;
	private Text elementDescription;

	private List<Button> elementTypes;
	private WizardPageUtil.UICheckpoint elementTypeCheckpoint = new WizardPageUtil.UICheckpoint() {

		@Override
		protected void fallthrough() {
			populateElementFields();
		}
	};

	private Text rootElement;
	/**
	 * Stays true until the user types non-blank text into the root element field, and turns true
	 * again once that field is cleared.
	 */
	private boolean autoPopulateRootElement = true;
	private WizardPageUtil.UICheckpoint rootElementCheckpoint = new WizardPageUtil.UICheckpoint() {

		@Override
		protected void fallthrough() {
			element.setRootElement(rootElement.getText());
			setPageError();
		}
	};

	private boolean nameNotBlank() {
		return StringUtils.isNotBlank(element.getName());
	}

	private void setNameError() {
		setErrorMessage(nameNotBlank() ? null : "Please provide a name");
	}

	private boolean rootElementNotBlank() {
		return StringUtils.isNotBlank(element.getRootElement());
	}

	private void setRootElementError() {
		setErrorMessage(rootElementNotBlank() ? null
				: "Please provide the root element or re-select element type to restore");
	}

	private boolean storagePathNotBlank() {
		return StringUtils.isNotBlank(element.getStoragePath());
	}

	private void setStoragePathError() {
		setErrorMessage(storagePathNotBlank() ? null
				: "Please provide the storage path or re-select element type to restore");
	}

	/**
	 * Shows at most one message, checking in this order: name, then root element, then storage
	 * path. For example, with an empty name and an empty root element, only the name message
	 * appears. When all three are filled in, the last setter clears the message to null.
	 */
	private void setPageError() {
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

	private Text storagePath;
	private boolean autoPopulateStoragePath = true;
	private WizardPageUtil.UICheckpoint storagePathCheckpoint = new WizardPageUtil.UICheckpoint() {

		@Override
		protected void fallthrough() {
			element.setStoragePath(storagePath.getText());
			setPageError();
		}
	};

	private Text elementParameters;
	private Text additionalElementParameters;
	private final Element element;
	private final boolean injected;
	private ElementWizard.ElementData serverData;
	private ProjectId project;
	private String[] usersites;

	public NewElementPage(ElementWizard.ElementData serverData) {
		this(null, serverData);
	}

	/**
	 * A non-null injected element switches the page into edit mode. The element is used as given,
	 * and the identity controls (site, name, type, root element, storage path) are disabled in
	 * setVisible. With a null element, a fresh one is created with the default site and type
	 * JSP_C.
	 */
	public NewElementPage(Element injected, ElementWizard.ElementData serverData) {
		super(Constants.TITLE_NEW_ELEMENT, Constants.TITLE_NEW_ELEMENT,
				Images.IMAGE_ELEMENT_WIZ_BAN);
		setMessage(Constants.TITLE_NEW_ELEMENT);
		this.serverData = serverData;
		this.project = serverData.project();
		// Keeps only the map's values, the site names, in the map's own iteration order. That
		// order becomes the combo's item order, and the first entry is used as the fallback site.
		this.usersites = serverData.getUserSites().values().stream().toArray(String[]::new);
		if (this.injected = (injected != null)) {
			element = injected;
		} else {
			element = new Element();
			setDefaultProperties();
		}
	}

	private void setDefaultProperties() {
		element.setSite(defaultSite());
		element.setElementType(ElementFileType.JSP_C);
	}
	
	private String defaultSite() {
		// Uses the project's saved active site when isSiteSelected accepts it, and otherwise the
		// first user site. If there are no user sites and no saved site, indexing element 0 throws
		// ArrayIndexOutOfBoundsException.
		return WizardPageUtil.isSiteSelected(project, usersites) ?
		GlobalState.INSTANCE.getProjectManager().getProperty(project,
				Configuration.ACTIVE_SITE) : usersites[0];
	}

	private boolean isInjected() {
		return injected;
	}

	public Element getBackingElement() {
		return element;
	}

	/**
	 * Derives the root element from the name, then the storage path from that root element and the
	 * element type. Only fields whose auto-populate flag is still true are overwritten, in both
	 * the control and the element. In SWT, setText fires the field's modify listener, which reruns
	 * that field's checkpoint.
	 */
	private void populateElementFields() {
		String rootElementName = WizardPageUtil.buildRootElement(element
				.getName());
		String storagePathValue = WizardPageUtil.buildStoragePath(
				rootElementName, element.getElementType());
		if (autoPopulateStoragePath) {
			storagePath.setText(storagePathValue);
			element.setStoragePath(storagePathValue);
		}

		if (autoPopulateRootElement) {
			rootElement.setText(rootElementName);
			element.setRootElement(rootElementName);
		}
	}

	private void populateSite() {
		site.setItems(usersites);
	}

	/**
	 * Reuses the list if it already exists, clearing it, so the list holds only the buttons
	 * created by this call.
	 */
	private void populateElementTypes(WizardPage page, Group parentGroup) {
		if (elementTypes == null) {
			elementTypes = new ArrayList<Button>();
		} else {
			elementTypes.clear();
		}
		for (ElementFileType each : ElementFileType
				.values(ElementType.ELEMENT)) {
			createElementTypeOption(page, parentGroup, each);
		}
	}

	private void createElementTypeOption(final WizardPage page,
			Group parentGroup, final ElementFileType type) {
		// Radio buttons inside one Group are mutually exclusive in SWT. The selection listener
		// below therefore fires for the newly chosen type.
		Button option = new Button(parentGroup, SWT.RADIO);
		elementTypes.add(option);
		option.setText(type.label());
		option.setData(ELEMENT_TYPE_KEY, type);
		option.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				element.setElementType(type);
				elementTypeCheckpoint.validate(page);
			}
		});
	}

	/**
	 * Reruns the checkpoints for storage path, root element and name, in that order. The name
	 * checkpoint comes last, so its populateElementFields pass runs after the other two fields
	 * have been written to the element.
	 */
	private void validatePage(WizardPage page) {
		storagePathCheckpoint.validate(page);
		rootElementCheckpoint.validate(page);
		nameCheckpoint.validate(page);
	}

	/**
	 * Computed from the element on every call, not from a stored flag. Completion therefore
	 * matches the element's current values after any listener has run.
	 */
	@Override
	public boolean isPageComplete() {
		return nameNotBlank() && rootElementNotBlank() && storagePathNotBlank();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			populateSite();
			// Replaces a site that is not among the user's sites, such as one carried in by an
			// injected element, with the default before the combo shows it.
			if (!ArrayUtils.contains(usersites, element.getSite())) {
				this.element.setSite(defaultSite());
			}
			site.setText(element.getSite());
			site.setEnabled(!isInjected());
			// These setText calls fire the modify listeners registered in createControl, so the
			// element is rewritten from the controls as they are filled in.
			name.setText(StringUtils.defaultString(element.getName()));
			name.setEnabled(!isInjected());
			description.setText(StringUtils.defaultString(element
					.getDescription()));
			description.setEnabled(true);
			elementDescription.setText(StringUtils.defaultString(element
					.getElementDescription()));
			elementDescription.setEnabled(true);
			for (Button each : elementTypes) {
				each.setEnabled(!isInjected());
				ElementFileType type = ElementFileType.class.cast(each
						.getData(ELEMENT_TYPE_KEY));
				each.setSelection(type == element.getElementType());
			}
			rootElement
					.setText(StringUtils.defaultString(element.getRootElement()));
			rootElement.setEnabled(!isInjected());
			storagePath.setText(StringUtils.defaultString(element
					.getStoragePath()));
			storagePath.setEnabled(!isInjected());
			elementParameters.setText(StringUtils.defaultString(element
					.getElementParameters()));
			elementParameters.setEnabled(true);
			additionalElementParameters.setText(StringUtils
					.defaultString(element.getAdditionalElementParameters()));
			additionalElementParameters.setEnabled(true);
			// Clears any message raised by the modify events fired above, so the page opens
			// without an error.
			setErrorMessage(null);
		}
	}

	@Override
	public void createControl(Composite parent) {
		// Captured so the anonymous listeners can pass the page to validate; inside them, this
		// refers to the listener.
		final WizardPage self = this;

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		WizardPageUtil.createLabel(composite, "Site:", 1);
		site = WizardPageUtil.createCombo(composite);
		site.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				siteCheckpoint.validate(self);
				validatePage(self);
			}
		});

		WizardPageUtil.createLabel(composite, "Name:", 1);
		name = WizardPageUtil.createText(composite);
		name.setFocus();
		name.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				nameCheckpoint.validate(self);
			}
		});

		WizardPageUtil.createLabel(composite, "Description:", 1);
		description = WizardPageUtil.createText(composite);
		description.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				element.setDescription(description.getText());
				validatePage(self);
			}
		});

		WizardPageUtil.createLabel(composite, "Element Description:", 1);
		elementDescription = WizardPageUtil.createText(composite);
		elementDescription.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				element.setElementDescription(elementDescription.getText());
				validatePage(self);
			}
		});

		Group elementType = WizardPageUtil.createGroup(composite,
				"Element Type", 2, 5);
		populateElementTypes(self, elementType);

		WizardPageUtil.createLabel(composite, "Root Element:", 1);
		rootElement = WizardPageUtil.createText(composite);
		rootElement.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				rootElementCheckpoint.validate(self);
			}
		});
		// Flag updates happen on key events only. Text set by code through setText therefore never
		// changes autoPopulateRootElement. On keyPressed the text does not yet include the key
		// just pressed, so keyReleased sets the final state.
		rootElement.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent arg0) {
				toggleAutoPopulate();
			}

			@Override
			public void keyPressed(KeyEvent arg0) {
				toggleAutoPopulate();
			}

			private void toggleAutoPopulate() {
				if (StringUtils.isNotBlank(rootElement.getText()))
					autoPopulateRootElement = false;
				else
					autoPopulateRootElement = true;
			}
		});

		WizardPageUtil.createLabel(composite, "Storage path:", 1);
		storagePath = WizardPageUtil.createText(composite);
		storagePath.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				storagePathCheckpoint.validate(self);
			}
		});

		// Works like the root element key listener, but for autoPopulateStoragePath, so typed
		// paths survive later name or type changes.
		storagePath.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent arg0) {
				toggleAutoPopulate();
			}

			@Override
			public void keyPressed(KeyEvent arg0) {
				toggleAutoPopulate();
			}

			private void toggleAutoPopulate() {
				if (StringUtils.isNotBlank(storagePath.getText()))
					autoPopulateStoragePath = false;
				else
					autoPopulateStoragePath = true;
			}
		});

		WizardPageUtil.createLabel(composite, "Element Parameter:", 1);
		elementParameters = WizardPageUtil.createText(composite);
		elementParameters.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				element.setElementParameters(elementParameters.getText());
				validatePage(self);
			}
		});

		WizardPageUtil.createLabel(composite, "Additional Element Parameters:",
				1);
		additionalElementParameters = WizardPageUtil.createText(composite);
		additionalElementParameters.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				element.setAdditionalElementParameters(additionalElementParameters
						.getText());
				validatePage(self);
			}
		});
		// With the default new element, the name is blank, so the page starts out incomplete.
		setPageComplete(isPageComplete());
		parent.pack();
		setControl(composite);
	}

	/**
	 * Builds the next page around the same element and injected flag, so values entered here carry
	 * into parameter mapping.
	 */
	public MapParamsPage mapParamsPage() {
		return new MapParamsPage(this.serverData, getBackingElement(), isInjected());
	}
}
