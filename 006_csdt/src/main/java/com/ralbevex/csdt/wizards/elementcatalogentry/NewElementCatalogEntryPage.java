/*
 * Builds the wizard page that edits one element catalog entry and keeps a backing
 * ElementCatalogEntry in step with its widgets. Modify and selection listeners write widget values
 * into the entry and route through the UICheckpoint instances, whose fallthrough hooks regenerate
 * the storage path or refresh the error message. The storage path is derived from the name and the
 * selected element type, so changing either rewrites it. When an existing entry is passed in, the
 * page treats it as injected and locks the name, type and storage path while still allowing
 * description and parameter edits.
 */
package com.ralbevex.csdt.wizards.elementcatalogentry;

import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.Images;
import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;
import com.ralbevex.csdt.valueobject.ui.ElementCatalogEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewElementCatalogEntryPage extends WizardPage {

    /**
     * Key under which each radio button stores its ElementFileType via setData, so setVisible can
     * read the type back and decide which button to select.
     */
    private static final String ELEMENT_TYPE_KEY = "__ELEMENT__TYPE__";

    private Text elementName;

    private Text elementDescription;

    private Text storagePath;

    private Text elementParameters;

    private Text additionalElementParameters;

    private List<Button> elementTypes;

    /**
     * True only when the constructor received a non-null entry; it decides whether the name, type
     * and storage path widgets are enabled.
     */
    private final boolean injected;

    private final ElementCatalogEntry elementCatalogEntry;

    /**
     * Copies the typed name into the entry and then rebuilds the storage path, so every name edit
     * overwrites any hand-typed path.
     */
    private WizardPageUtil.UICheckpoint nameCheckpoint = new WizardPageUtil.UICheckpoint() {
        @Override protected void fallthrough() {
            elementCatalogEntry.setElementName(elementName.getText());
            populateElementFields();
        }
    };

    /**
     * The type is already stored by the radio listener, so this only recomputes the storage path
     * for the new type.
     */
    private WizardPageUtil.UICheckpoint elementTypeCheckpoint = new WizardPageUtil.UICheckpoint() {
        @Override protected void fallthrough() {
            populateElementFields();
        }
    };

    /**
     * Unlike the other hooks, this one keeps the user's text as the path and only refreshes the
     * error message.
     */
    private WizardPageUtil.UICheckpoint storagePathCheckpoint = new WizardPageUtil.UICheckpoint() {
        @Override protected void fallthrough() {
            elementCatalogEntry.setStoragePath(storagePath.getText());
            setPageError();
        }
    };

    private boolean nameNotBlank() {
        return StringUtils.isNotBlank(elementCatalogEntry.getElementName());
    }

    private void setNameError() {
        // A null message clears the error, so a valid name also removes an earlier storage path
        // message.
        setErrorMessage(nameNotBlank() ? null : "Please provide a name");
    }

    private boolean storagePathNotBlank() {
        return StringUtils.isNotBlank(elementCatalogEntry.getStoragePath());
    }

    private void setStoragePathError() {
        // The message refers to re-selecting a type because a type selection regenerates the path
        // through populateElementFields.
        setErrorMessage(storagePathNotBlank() ? null
                : "Please provide the storage path or re-select element type to restore");
    }

    // the name error takes precedence; the storage path is only checked once a name is given
    private void setPageError() {
        setNameError();
        if (!nameNotBlank()) return;
        setStoragePathError();
        if (!storagePathNotBlank()) return;
    }

    public NewElementCatalogEntryPage(ProjectId project) {
        this(project, null);
    }

    public NewElementCatalogEntryPage(ProjectId project, ElementCatalogEntry elementCatalogEntry) {
        super(Constants.TITLE_NEW_ELEMENT_CATALOG_ENTRY, Constants.TITLE_NEW_ELEMENT_CATALOG_ENTRY,
                Images.IMAGE_ELEMENT_CATALOG_ENTRY_WIZ_BAN);

        setMessage(Constants.TITLE_NEW_ELEMENT_CATALOG_ENTRY);

        // The assignment inside the condition sets the final injected flag and chooses the branch
        // in one step; only a fresh entry gets default properties.
        if (injected = elementCatalogEntry != null) {
            this.elementCatalogEntry = elementCatalogEntry;
        } else {
            this.elementCatalogEntry = new ElementCatalogEntry();
            setDefaultProperties();
        }
    }

    private void setDefaultProperties() {
        // make jsp .ec the default selection
        elementCatalogEntry.setElementType(ElementFileType.JSP_EC);
    }

    private boolean isInjected() {
        return injected;
    }

    public ElementCatalogEntry getBackingElementCatalogEntry() {
        return this.elementCatalogEntry;
    }

    /**
     * Reads the name from the widget rather than the entry and combines it with the entry's
     * current type; setting the storage path text also fires that field's modify listener before
     * the entry is updated here.
     */
    private void populateElementFields() {
        String rootElementName = elementName.getText();
        String storagePathValue = WizardPageUtil.buildStoragePath(rootElementName, elementCatalogEntry.getElementType());
        storagePath.setText(storagePathValue);
        elementCatalogEntry.setStoragePath(storagePathValue);
    }

    /**
     * Clearing the list keeps it holding only the buttons of the current group if the options are
     * built more than once.
     */
    private void populateElementTypes(final WizardPage page, Group parentGroup) {
        if (elementTypes == null) {
            elementTypes = new ArrayList<Button>();
        } else {
            elementTypes.clear();
        }
        // One radio button is created per ElementFileType that belongs to the element catalog.
        for (final ElementFileType each : ElementFileType.values(ElementType.ELEMENTCATALOG)) {
            createElementTypeOption(page, parentGroup, each);
        }
    }

    private void createElementTypeOption(final WizardPage page, Group parentGroup, final ElementFileType type) {
        final Button option = new Button(parentGroup, SWT.RADIO);
        elementTypes.add(option);
        option.setText(type.label());
        option.setData(ELEMENT_TYPE_KEY, type);
        option.addListener(SWT.Selection, new Listener() {
            @Override public void handleEvent(Event event) {
                // The type is stored before the checkpoint runs so the rebuilt storage path uses
                // the newly chosen type.
                elementCatalogEntry.setElementType(type);
                elementTypeCheckpoint.validate(page);
            }
        });
    }

    /**
     * Runs the storage path check before the name check, so a name edit's regenerated path lands
     * last.
     */
    private void validatePage(WizardPage page) {
        storagePathCheckpoint.validate(page);
        nameCheckpoint.validate(page);
    }

    /**
     * Completeness comes from the backing entry, not the widgets; a fresh page with no name
     * reports false.
     */
    @Override public boolean isPageComplete() {
        return nameNotBlank() && storagePathNotBlank();
    }

    @Override public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible) {
            // Setting text fires the modify listeners, so the storage path is restored further
            // down, after the name listener may have rebuilt it from the name.
            elementName.setText(StringUtils.defaultString(elementCatalogEntry.getElementName()));
            elementName.setEnabled(!isInjected());
            elementDescription.setText(StringUtils.defaultString(elementCatalogEntry.getElementDescription()));
            elementDescription.setEnabled(true);
            for (Button each : elementTypes) {
                each.setEnabled(!isInjected());
                // The cast is safe here only because every button in the list was given its type
                // under ELEMENT_TYPE_KEY when created.
                ElementFileType type = ElementFileType.class.cast(each.getData(ELEMENT_TYPE_KEY));
                each.setSelection(type == elementCatalogEntry.getElementType());
            }
            storagePath.setText(StringUtils.defaultString(elementCatalogEntry.getStoragePath()));
            storagePath.setEnabled(!isInjected());
            elementParameters.setText(StringUtils.defaultString(elementCatalogEntry.getElementParameters()));
            elementParameters.setEnabled(true);
            additionalElementParameters.setText(StringUtils.defaultString(elementCatalogEntry.getAdditionalElementParameters()));
            additionalElementParameters.setEnabled(true);
            // Clears any error raised by the listeners fired while the widgets were being
            // refilled.
            setErrorMessage(null);
        }
    }

    @Override public void createControl(Composite parent) {

        // Captured so the anonymous listeners can pass this page to the checkpoints.
        final WizardPage self = this;
        Composite composite = new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout(2, false));

        WizardPageUtil.createLabel(composite, "Name:", 1);
        elementName = WizardPageUtil.createText(composite);
        elementName.setFocus();
        elementName.addModifyListener(new ModifyListener() {
            @Override public void modifyText(ModifyEvent e) {
                nameCheckpoint.validate(self);
            }
        });

        WizardPageUtil.createLabel(composite, "Description:", 1);
        elementDescription = WizardPageUtil.createText(composite);
        elementDescription.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                elementCatalogEntry.setElementDescription(elementDescription.getText());
                validatePage(self);
            }
        });

        final Group elementType = WizardPageUtil.createGroup(composite, "Element Type", 2, 5);
        // The radio buttons must exist before setVisible runs, since it iterates over them.
        populateElementTypes(self, elementType);

        WizardPageUtil.createLabel(composite, "Storage path:", 1);
        storagePath = WizardPageUtil.createText(composite);
        storagePath.addModifyListener(new ModifyListener() {
            @Override public void modifyText(ModifyEvent e) {
                storagePathCheckpoint.validate(self);
            }
        });

        WizardPageUtil.createLabel(composite, "Element Parameter:", 1);
        elementParameters = WizardPageUtil.createText(composite);
        elementParameters.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                elementCatalogEntry.setElementParameters(elementParameters.getText());
                validatePage(self);
            }
        });

        WizardPageUtil.createLabel(composite, "Additional Element Parameters:", 1);
        additionalElementParameters = WizardPageUtil.createText(composite);
        additionalElementParameters.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                elementCatalogEntry.setAdditionalElementParameters(additionalElementParameters.getText());
                validatePage(self);
            }
        });

        // Sets the initial completion state from the entry, which is false for a new entry until
        // both name and storage path are non-blank.
        setPageComplete(isPageComplete());
        parent.pack();
        setControl(composite);
    }

}
