/*
 * Re-evaluates the edit dialog's Save enablement when a type is selected, comparing the new type
 * against the stored one.
 */
package com.ralbevex.csdt.wizards.template;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

//type change listener
class EditTypeListener implements Listener {
    final EditParamDialog dialog;

    EditTypeListener(EditParamDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleEvent(Event event) {
        dialog.okButton().setEnabled(dialog.checkOkEnabled());
    }
}
