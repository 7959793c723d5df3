/*
 * Directory field for the instance setting, checked on every keystroke. Each check runs
 * Mode.discover on the text and then discoverInstanceProperties, which rewrites the shared
 * Configuration values. Validity and the error message then come from Configuration.checkState().
 */
package com.ralbevex.csdt.preferences.editor;

import com.ralbevex.csdt.preferences.Mode;
import com.ralbevex.csdt.projects.Configuration;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class InstanceFieldEditor extends DirectoryFieldEditor {

	public InstanceFieldEditor(final String property, final String label, final Composite parent) {
		super(property, label, parent);
	}

	@Override
	protected void createControl(final Composite parent) {
		setValidateStrategy(VALIDATE_ON_KEY_STROKE);
		super.createControl(parent);
	}

	@Override
	public Button getChangeControl(final Composite parent) {
		return super.getChangeControl(parent);
	}

	@Override
	protected boolean doCheckState() {
		String instance = getStringValue();
		Mode mode = Mode.discover(instance);
		// Writes URL, WEB_INF and DATASTORE on every check, so typing changes global configuration
		// before OK is pressed.
		mode.discoverInstanceProperties();
		String error = Configuration.checkState();
		setErrorMessage(error);
		// A null error means the field is valid.
		return error == null;
	}

}
