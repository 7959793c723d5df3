/*
 * Re-checks the edit dialog's OK button whenever the name text changes, using the dialog's
 * checkOkEnabled rule.
 */
package com.ralbevex.csdt.wizards.template;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class EditParamNameListener implements ModifyListener {
	final EditParamDialog dialog;

	EditParamNameListener(EditParamDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		dialog.okButton().setEnabled(dialog.checkOkEnabled());
	}
}
