/*
 * Keeps the edit dialog's Save button in step with checkOkEnabled as the name text changes,
 * including clearing it.
 */
package com.ralbevex.csdt.wizards.template;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

//key change listener
class EditKeyListener implements ModifyListener {
    final EditParamDialog dialog;

    EditKeyListener(EditParamDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        dialog.okButton().setEnabled(dialog.checkOkEnabled());
    }
}
