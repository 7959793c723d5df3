/*
 * Keeps the edit dialog's Save button in step with checkOkEnabled as the value text changes,
 * enabling only real differences.
 */
package com.ralbevex.csdt.wizards.template;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

//value change listener
class EditValueListener implements ModifyListener {
    final EditParamDialog dialog;

    EditValueListener(EditParamDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        dialog.okButton().setEnabled(dialog.checkOkEnabled());
    }
}
