/*
 * Re-evaluates the add dialog's OK enablement on every name edit, so Add tracks whether the name
 * is blank.
 */
package com.ralbevex.csdt.wizards.template;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

//key change listener
class KeyChangeListener implements ModifyListener {
    final AddParamDialog dialog;

    KeyChangeListener(AddParamDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        dialog.okButton().setEnabled(dialog.checkOkEnabled());
    }
}
