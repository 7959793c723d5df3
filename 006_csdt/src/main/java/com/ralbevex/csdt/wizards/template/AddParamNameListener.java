/*
 * Re-checks the add dialog's OK button on every edit of the name field, enabling the button only
 * while checkOkEnabled returns true.
 */
package com.ralbevex.csdt.wizards.template;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class AddParamNameListener implements ModifyListener {
	final AddParamDialog dialog;

	AddParamNameListener(AddParamDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		dialog.okButton().setEnabled(dialog.checkOkEnabled());
	}
}
