/*
 * Re-checks the edit dialog's OK button whenever the value text changes, so a change to the value
 * alone can enable saving.
 */
package com.ralbevex.csdt.wizards.template;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class EditParamValueListener implements ModifyListener {
	final EditParamDialog dialog;

	EditParamValueListener(EditParamDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		dialog.okButton().setEnabled(dialog.checkOkEnabled());
	}

}
