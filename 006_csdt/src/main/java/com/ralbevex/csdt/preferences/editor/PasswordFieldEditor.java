/*
 * Masks the typed text with '*' while keeping the Configuration-based validation of
 * ModifiableFieldEditor.
 */
package com.ralbevex.csdt.preferences.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class PasswordFieldEditor extends ModifiableFieldEditor {

	public PasswordFieldEditor(final String property, final String label, final Composite parent) {
		super(property, label, parent);
	}

	@Override
	public Text getTextControl(final Composite parent) {
		final Text t = super.getTextControl(parent);
		// The echo char is set when the control is obtained, so the text is masked from the start.
		t.setEchoChar("*".charAt(0));
		return t;
	}

}
