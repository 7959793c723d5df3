/*
 * Wizard for a new project that hands page content and finishing to a ConfigurationUI created in
 * init.
 */
package com.ralbevex.csdt.wizards;

import com.ralbevex.csdt.projects.ConfigurationUI;
import com.ralbevex.csdt.wizards.project.NewProjectPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ProjectWizard extends Wizard implements INewWizard {
    /**
     * Created in init and shared with the page, so addPages needs init to have run first.
     */
    private ConfigurationUI uiDelegate;

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        uiDelegate = ConfigurationUI.create();
    }

    /**
     * Adding the page to the wizard.
     */

    public void addPages() {
        addPage(new NewProjectPage(uiDelegate));
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. The work is delegated to the configuration
     * UI.
     */
    public boolean performFinish() {

        // The wizard closes only if the delegate reports success.
        return this.uiDelegate.performFinish();

    }

}
