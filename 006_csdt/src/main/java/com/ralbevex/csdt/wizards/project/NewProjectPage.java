/*
 * Shows a new project wizard page whose fields are built and validated by a ConfigurationUI
 * delegate. The page hands the delegate callbacks for error messages, completion state, the page
 * composite, a note area, and the display and shell, then asks it to create its field editors.
 */
package com.ralbevex.csdt.wizards.project;

import com.ralbevex.csdt.projects.ConfigurationUI;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.Images;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class NewProjectPage extends WizardPage {

    private ConfigurationUI uiDelegate;

    public NewProjectPage(final ConfigurationUI uiDelegate) {
        super(Constants.TITLE_NEW_PROJECT, Constants.TITLE_NEW_PROJECT, Images.IMAGE_SITES_PROJECT_WIZ_BAN);
        setMessage(Constants.TITLE_NEW_PROJECT);
        this.uiDelegate = uiDelegate;
    }

    public void createControl(final Composite parent) {
        final Shell shell = getShell();
        final Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        composite.setLayout(layout);

        // Each chained call registers one callback on the delegate; the validator flag drives
        // setPageComplete, and createFieldEditors runs only after every callback is in place.
        this.uiDelegate.setErrorMessage((m) -> NewProjectPage.this.setErrorMessage(m)).setValidator((f) -> NewProjectPage.this
            .setPageComplete(f)).createUI((t) -> t.createWizardControl(composite)).createNoteComposite(() -> {
            // The note area is nested in the two-column page composite, with zero margins and
            // horizontal fill so it lines up with the fields.
            final Composite comp = new Composite(composite, SWT.NULL);
            GridLayout noteLayout = new GridLayout();
            noteLayout.numColumns = 2;
            noteLayout.marginWidth = 0;
            noteLayout.marginHeight = 0;
            comp.setLayout(noteLayout);
            comp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            return comp;
        }).getDisplay(() -> {
            return shell.getDisplay();
        }).getShell(() -> {
            return shell;
        }).createFieldEditors();

        // Sets the initial completion state once the delegate has built its fields.
        setPageComplete(isPageComplete());
        parent.pack();
        setControl(composite);
    }

}
