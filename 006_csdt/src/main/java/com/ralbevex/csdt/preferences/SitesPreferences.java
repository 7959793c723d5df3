/*
 * Eclipse preference page in grid layout that hands its work to a ConfigurationUI delegate. The
 * delegate builds the field editors, checks state, tracks validity, reacts to property changes and
 * commits on OK. The page supplies the delegate with callbacks for its error message, validity,
 * field parent, note composite, display and shell.
 */
package com.ralbevex.csdt.preferences;

import com.ralbevex.csdt.projects.ConfigurationUI;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SitesPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public final static String ID = SitesPreferences.class.getName();

	private final ConfigurationUI uiDelegate;
	
	public SitesPreferences() {
		super(FieldEditorPreferencePage.GRID);
		uiDelegate = ConfigurationUI.create();
	}

	@Override
	public void init(final IWorkbench workbench) {
		// Removes the Restore Defaults and Apply buttons, so changes are committed only through
		// performOk.
		noDefaultAndApplyButton();
	}
	
	@Override
	protected void checkState() {
		uiDelegate.checkState();
	}

	@Override
	public void setValid(final boolean valid) {
		// Validity is kept both on the page and in the delegate.
		super.setValid(valid);
		uiDelegate.setValid(valid);
	}
	
	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		super.propertyChange(event);
		uiDelegate.propertyChange(event);
	}

	@Override
	protected void createFieldEditors() {
		final SitesPreferences self = this;
		final Shell shell = getShell();
		uiDelegate
			.setErrorMessage(error -> setErrorMessage(error))
			.setValidator(valid -> super.setValid(valid))
			.createUI(item -> addField(item.createPreferencesControl(self, getFieldEditorParent())))
			.createNoteComposite(() -> createNoteComposite(getFont(), getFieldEditorParent(), StringUtils.EMPTY, StringUtils.EMPTY))
			.getDisplay(() -> shell.getDisplay())
			.getShell(() -> shell)
			.createFieldEditors();
	}

	@Override
	public boolean performOk() {
		return uiDelegate.performOk();
	}
	
}
