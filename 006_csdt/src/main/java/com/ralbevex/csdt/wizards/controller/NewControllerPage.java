/*
 * Wizard page that collects a site, package, name and description for a controller, editing either
 * a caller-supplied controller or a fresh one with defaults. Each text field has a modify listener
 * that copies its text into the backing controller, mostly through a checkpoint whose fallthrough
 * hook stores the value and then refreshes the page error message. setVisible reloads all four
 * fields from the controller each time the page is shown, and fields other than the description
 * stay read-only when the controller was passed in. Site edits also update the project's
 * active-site property, which later pages get back through defaultSite.
 */
package com.ralbevex.csdt.wizards.controller;

import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.Images;
import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.ui.Controller;
import com.ralbevex.csdt.widgets.OpenFilteredItemsSelectionDialogButton;
import com.ralbevex.csdt.widgets.SiteSelectionDialog;
import com.ralbevex.csdt.wizards.ControllerWizard;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;

public class NewControllerPage extends WizardPage {
    private Text site;

    /**
     * Validated from the site modify listener; the fallthrough writes the typed site both to the
     * project's active-site property and to the controller, but leaves the error message to the
     * package and name checkpoints that validatePage runs right after it.
     */
    private WizardPageUtil.UICheckpoint siteCheckpoint = new WizardPageUtil.UICheckpoint() {
        @Override
        protected void fallthrough() {
            final String siteName = site.getText();
            GlobalState.INSTANCE.getProjectManager().setProperty(NewControllerPage.this.project, Configuration.ACTIVE_SITE, siteName);
            controller.setSite(siteName);
        }
    };
    private Text packageName;
    /**
     * Stores the package text and then recomputes the error message from the whole controller, so
     * fixing the package can reveal a later name error.
     */
    private WizardPageUtil.UICheckpoint packageCheckpoint = new WizardPageUtil.UICheckpoint() {
        @Override
        protected void fallthrough() {
            controller.setPackageName(packageName.getText());
            setPageError();
        }
    };
    private Text name;
    private WizardPageUtil.UICheckpoint nameCheckpoint = new WizardPageUtil.UICheckpoint() {
        @Override
        protected void fallthrough() {
            controller.setName(name.getText());
            setPageError();
        }
    };
    private Text description;
    /**
     * Either the controller passed to the constructor or a new one; every field edit is written
     * into it, and getBackingController hands it out.
     */
    private final Controller controller;
    /**
     * True when a controller was passed in; setVisible then disables site, package and name so
     * only the description can change.
     */
    private final boolean injected;
	private ProjectId project;
	/**
	 * Values of the server data's user-site map, offered as choices by the site selection dialog.
	 */
	private Collection<String> userSites;

    private boolean siteNotBlank() {
        return StringUtils.isNotBlank(this.controller.getSite());
    }

    private void setSiteError() {
        setErrorMessage(siteNotBlank() ? null : "Please provide a site");

    }

    private boolean nameNotBlank() {
        return StringUtils.isNotBlank(this.controller.getName());
    }

    private void setNameError() {
        setErrorMessage(nameNotBlank() ? null : "Please provide a name");
    }

    private boolean packageNotBlank() {
        return StringUtils.isNotBlank(this.controller.getPackageName());
    }

    private boolean isPackageValid() {
        return WizardPageUtil.validPackage(this.controller.getPackageName());

    }

    private void setBlankPackageError() {
        setErrorMessage(packageNotBlank() ? null : "Please provide a package");
    }

    private void setInvalidPackageError() {
        setErrorMessage(isPackageValid() ? null : ("Package name: \"" + controller.getPackageName() + "\" is invalid"));
    }

    /**
     * Checks run in form order and each setter replaces the message set by the one before, so the
     * first failing check's message is the one shown. Example: site "s", package "" sets the site
     * message to null, then shows "Please provide a package" and returns before the name is looked
     * at.
     */
    private void setPageError() {
        setSiteError();
        if (!siteNotBlank()) {
            return;
        }
        setBlankPackageError();
        if(!packageNotBlank()) {
            return;
        }
        setInvalidPackageError();
        if(!isPackageValid()) {
            return;
        }
        setNameError();
        if(!nameNotBlank()) {
            return;
        }
    }

    public NewControllerPage(final ControllerWizard.ControllerData serverData) {
        this(null, serverData);
    }

    /**
     * A null controller means a new one is built with default site and package; the assignment
     * inside the condition also records which case applied.
     */
    public NewControllerPage(final Controller controller, final ControllerWizard.ControllerData serverData) {
        super(Constants.TITLE_NEW_CONTROLLER, Constants.TITLE_NEW_CONTROLLER,
                Images.IMAGE_CONTROLLER_WIZ_BAN);
        this.setMessage(Constants.TITLE_NEW_CONTROLLER);
        this.userSites = serverData.getUserSites().values();
        this.project = serverData.project();

        if (this.injected = controller != null) {
            this.controller = controller;
        } else {
            this.controller = new Controller();
            setDefaultProperties();
        }
    }

    private void setDefaultProperties() {
        this.controller.setSite(defaultSite());
        this.controller.setPackageName("oracle.webcenter.sites.controller");
    }

    private String defaultSite() {
        // Falls back to an empty string when no site is selected for the project, so the
        // controller's site is never null from this path.
        return WizardPageUtil.isSiteSelected(project) ? GlobalState.INSTANCE.getProjectManager().getProperty(project,Configuration.ACTIVE_SITE) : "";
    }

    private boolean isInjected() {
        return injected;
    }

    public Controller getBackingController(){
        return this.controller;
    }

    /**
     * Runs the package checkpoint before the name one; both fallthroughs call setPageError, so the
     * message ends up reflecting all fields.
     */
    private void validatePage(final WizardPage page) {
        this.packageCheckpoint.validate(page);
        this.nameCheckpoint.validate(page);
    }

    /**
     * Needs a non-blank name and a non-blank package that passes the package-name check; the site
     * is not tested here.
     */
    @Override
    public boolean isPageComplete() {
        return nameNotBlank() &&
               packageNotBlank() &&
               isPackageValid();
    }

    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // defaultString only replaces a null site, so an empty site stays empty rather than
            // taking the active site.
            this.controller.setSite(StringUtils.defaultString(this.controller.getSite(), defaultSite()));
            this.site.setText(this.controller.getSite());
            this.site.setEnabled(! isInjected());

            this.packageName.setText(StringUtils.defaultString(this.controller.getPackageName()));
            this.packageName.setEnabled(! isInjected());

            this.name.setText(StringUtils.defaultString(this.controller.getName()));
            this.name.setEnabled(! isInjected());

            this.description.setText(StringUtils.defaultString(this.controller.getDescription()));
            this.description.setEnabled(true);

            // Clears any message left from earlier edits, so reopening the page shows no error
            // until a field changes.
            setErrorMessage(null);
        }
    }

    public void createControl(Composite parent) {
        final WizardPage self = this;
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout compositeLayout = new GridLayout();
        // Three columns: a label, then a text field spanning the other two, except the site row,
        // where the chooser button fills the third column.
        compositeLayout.numColumns = 3;
        compositeLayout.makeColumnsEqualWidth = false;
        composite.setLayout(compositeLayout);

        createSiteControl(self, composite);
        createPackageControl(self, composite);
        createNameControl(self, composite);
        createDescriptionControl(self, composite);

        // initial completeness check
        this.setPageComplete(isPageComplete());


        parent.pack();
        setControl(composite);
    }

    private void createSiteControl(final WizardPage self, Composite composite) {
        GridData gridData = null;
        Label label = new Label(composite, SWT.NONE);
        label.setText("Site:");
        gridData = new GridData();
        gridData.horizontalSpan = 1;
        gridData.horizontalAlignment = SWT.END;
        label.setLayoutData(gridData);

        this.site = new Text(composite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
        gridData.horizontalSpan = 1;
        this.site.setLayoutData(gridData);
        this.site.setText(this.controller.getSite());
        // Site gets focus first; the package and name controls, built afterwards, may take it if
        // earlier fields are already filled, so focus lands on the first field still missing.
        this.site.setFocus();
        this.site.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                NewControllerPage.this.siteCheckpoint.validate(self);
                NewControllerPage.this.validatePage(self);
            }
        });

        final Button chooser = new Button(composite, SWT.PUSH);
        chooser.setText("Choose...");
        gridData = new GridData(SWT.END,
                SWT.NONE, false, false);
        gridData.horizontalSpan = 1;
        chooser.setLayoutData(gridData);
        new OpenFilteredItemsSelectionDialogButton(chooser, Constants.TITLE_CHOOSE_SITE) {
            @Override
            protected FilteredItemsSelectionDialog newFilteredItemsSelectionDialog(final Shell shell) {
                FilteredItemsSelectionDialog dialog = new SiteSelectionDialog(shell, userSites) {
                    @Override
                    protected void onSelect(Object firstResult) {
                        // Setting the text fires the modify listener above, so a chosen site takes
                        // the same checkpoint path as typing it.
                        NewControllerPage.this.site.setText(firstResult == null ? "" : String.valueOf(firstResult));
                    }
                };
                // When no site is set yet the dialog starts with the "**" pattern instead of an
                // empty one.
                final String lastSelectedSite =  (String) StringUtils.defaultIfEmpty( NewControllerPage.this.controller.getSite(), "**") ;
                dialog.setInitialPattern(lastSelectedSite);
                return dialog;
            }
        };
    }

    private void createPackageControl(final WizardPage self, Composite composite) {
        GridData gridData = null;


        Label label = new Label(composite, SWT.NONE);
        label.setText("Package:");
        gridData = new GridData();
        gridData.horizontalSpan = 1;
        gridData.horizontalAlignment = SWT.END;
        label.setLayoutData(gridData);

        this.packageName = new Text(composite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
        gridData.horizontalSpan = 2;
        this.packageName.setLayoutData(gridData);
        this.packageName.setText(this.controller.getPackageName());
        // Takes focus only when the site is filled and the package is blank or invalid.
        if(siteNotBlank() && (!packageNotBlank() || (!isPackageValid()))) {
            this.packageName.setFocus();
        }
        this.packageName.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                // Only the package checkpoint runs here; the site checkpoint is not re-run on
                // package edits.
                packageCheckpoint.validate(self);
            }
        });
    }

    private void createNameControl(final WizardPage self, Composite composite) {
        GridData gridData = null;
        Label label = new Label(composite, SWT.NONE);
        label.setText("Name:");
        gridData = new GridData();
        gridData.horizontalSpan = 1;
        gridData.horizontalAlignment = SWT.END;
        label.setLayoutData(gridData);

        this.name = new Text(composite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
        gridData.horizontalSpan = 2;
        this.name.setLayoutData(gridData);
        this.name.setText(StringUtils.defaultString(this.controller.getName()));

        // Takes focus only when every earlier field passes and the name is still blank.
        if(siteNotBlank() && packageNotBlank() && isPackageValid() && !nameNotBlank()) {
            this.name.setFocus();
        }
        this.name.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                nameCheckpoint.validate(self);
            }
        });
    }

    private void createDescriptionControl(final WizardPage self, Composite composite) {
        GridData gridData = null;
        Label label = new Label(composite, SWT.NONE);
        label.setText("Description:");
        gridData = new GridData();
        gridData.horizontalSpan = 1;
        gridData.horizontalAlignment = SWT.END;
        label.setLayoutData(gridData);

        this.description = new Text(composite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
        gridData.horizontalSpan = 2;
        this.description.setLayoutData(gridData);
        this.description.setText(StringUtils.defaultString(this.controller.getDescription()));

        this.description.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                // The description has no checkpoint of its own; it is copied directly and then the
                // package and name checks run again to refresh the message.
                NewControllerPage.this.controller.setDescription(NewControllerPage.this.description
                        .getText());
                NewControllerPage.this.validatePage(self);
            }
        });
    }
}
