/*
 * Text field editor whose validity comes from the shared Configuration state rather than only its
 * own text. It also lets callers attach a modify listener to its text widget.
 */
package com.ralbevex.csdt.preferences.editor;

import com.ralbevex.csdt.projects.Configuration;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ModifiableFieldEditor extends StringFieldEditor {

	public ModifiableFieldEditor(final String property, final String label, final Composite parent) {
		super(property, label, parent);
	}
	
	public ModifiableFieldEditor addModifyListener(final ModifyListener modifyListener) {
		Text textControl = getTextControl();
		// Does nothing if the text control has not been created yet or the listener is null, so
		// call this after the control exists.
		if (textControl != null) {
			if (modifyListener != null) {
				textControl.addModifyListener(modifyListener);
			}
		}
		return this;
	}
	
	@Override
	protected boolean doCheckState() {
		// Validity reflects all of Configuration, so an error in another setting also marks this
		// field invalid.
		String error = Configuration.checkState();
		setErrorMessage(error);
		return error == null;
	}

}
