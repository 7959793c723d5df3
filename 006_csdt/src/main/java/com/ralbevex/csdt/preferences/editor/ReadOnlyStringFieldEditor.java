/*
 * String field that only displays a value: its text control is disabled and cannot be edited.
 */
package com.ralbevex.csdt.preferences.editor;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ReadOnlyStringFieldEditor extends StringFieldEditor {

	public ReadOnlyStringFieldEditor(final String property, final String label, final Composite parent) {
		super(property, label, parent);
	}

	@Override
	public boolean isValid() {
		// Always valid, so this field can never block the page from being accepted.
		return true;
	}

	@Override
	public Text getTextControl(final Composite parent) {
		final Text t = super.getTextControl(parent);
		// Disabling the control and making it non-editable together stop both focus and typing.
		t.setEnabled(false);
		t.setEditable(false);
		return t;
	}

}
