/*
 * Re-evaluates the edit dialog's Save enablement when a site is selected, comparing the new site
 * against the stored one.
 */
package com.ralbevex.csdt.wizards.template;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

//site change listener
class EditSiteListener implements Listener {
    final EditParamDialog dialog;

    EditSiteListener(EditParamDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleEvent(Event event) {
        dialog.okButton().setEnabled(dialog.checkOkEnabled());
    }
}
