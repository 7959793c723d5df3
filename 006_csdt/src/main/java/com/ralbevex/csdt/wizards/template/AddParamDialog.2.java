/*
 * A dialog that collects a new pagelet parameter name and value for the page's table. OK stays
 * disabled until the name is non-blank. On OK the name is checked against the existing keys, and
 * only a unique name is added to the table and pushed to the template.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;
import com.ralbevex.csdt.widgets.KeyValuePairTable;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class AddParamDialog extends KeyValuePairDialog<PageletParameter> {

	private Text name;
	private Text value;
	final AddParamListener listener;

	AddParamDialog(AddParamListener listener, KeyValuePairTable table) {
		super(table);
		this.listener = listener;
	}

	@Override
	public boolean checkOkEnabled() {
		return StringUtils.isNotBlank(name.getText());
	}

	@Override
	public void createUI() {

		Shell shell = getShell();
		WizardPageUtil.createLabel(shell, "Name", 1);
		name = WizardPageUtil.createText(shell);
		name.addModifyListener(new AddParamNameListener(this));

		WizardPageUtil.createLabel(shell, "Value", 1);
		value = WizardPageUtil.createText(shell);
	}

	@Override
	public void ok() {
		Shell shell = getShell();
		// No ignore list is passed, so any name already in the table is rejected.
		boolean enableOk = listener.page.validateUniquePageParam(shell, name.getText(), null);
		if (enableOk) {
			getTable().put(PageletParameter.create(name.getText(), value.getText()));
			listener.page.updatePageParams();
			listener.page.updateButtons();
			// The shell is disposed only on success, so after a duplicate-name message the dialog
			// stays open for correction.
			shell.dispose();
		}
	}

	@Override
	public void initButtons(Button okButton, Button cancelButton) {
		okButton.setEnabled(false);
		okButton.setText(StringUtils.defaultString("Add"));
		cancelButton.setEnabled(true);
		cancelButton.setText(StringUtils.defaultString("Cancel"));
	}

}
