/*
 * A dialog that edits the pagelet parameter selected in the page's table. The table's key for that
 * row is captured when the UI is built. Save is enabled only when the name is non-blank and the
 * name and value differ from the stored pair. On Save the new name must not collide with another
 * row, and the row is then updated under its old key.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;
import com.ralbevex.csdt.widgets.KeyValuePairTable;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class EditParamDialog extends KeyValuePairDialog<PageletParameter> {

	private Text name;
	private Text value;
	private String selectedKey;
	final EditParamListener listener;

	EditParamDialog(EditParamListener listener, KeyValuePairTable table) {
		super(table);
		this.listener = listener;
	}

	@Override
	public boolean checkOkEnabled() {
		if (StringUtils.isBlank(name.getText())) {
			return false;
		}
		// Example: if the stored pair is site=foo and neither field has changed, the two pairs are
		// equal and Save stays disabled.
		PageletParameter previous = listener.page.pageletParams.getData().get(selectedKey);
		PageletParameter current = PageletParameter.create(name.getText(), value.getText());
		return !previous.equals(current);
	}

	@Override
	public void createUI() {
		Shell shell = getShell();
		// Read once when the UI is built. All later lookups and the final update use this key,
		// even after the name field changes.
		selectedKey = listener.page.pageletParams.getSelectedKey();

		WizardPageUtil.createLabel(shell, "Name", 1);
		Text nameField = WizardPageUtil.createText(shell);
		name = nameField;
		nameField.setText(listener.page.pageletParams.getValue(selectedKey, 0));
		nameField.addModifyListener(new EditParamNameListener(this));
		nameField.setEnabled(true);

		WizardPageUtil.createLabel(shell, "Value", 1);
		value = WizardPageUtil.createText(shell);
		value.setText(listener.page.pageletParams.getValue(selectedKey, 1));
		value.addModifyListener(new EditParamValueListener(this));

	}

	@Override
	public void ok() {
		Shell shell = getShell();
		// The row's original name is ignored in the duplicate check, so keeping or reapplying that
		// name does not count as a clash.
		boolean enableOk = listener.page.validateUniquePageParam(shell, name.getText(), Arrays.asList(listener.page.pageletParams.getValue(selectedKey, 0)));
		okButton().setEnabled(enableOk);
		if (enableOk) {
			// Updating by the old key replaces the row in place, even when the parameter has been
			// renamed.
			getTable().update(selectedKey, PageletParameter.create(name.getText(), value.getText()));
			listener.page.updatePageParams();
			listener.page.updateButtons();
			shell.dispose();
		}
	}

	@Override
	public void initButtons(Button okButton, Button cancelButton) {
		okButton.setEnabled(false);
		okButton.setText(StringUtils.defaultString("Save"));
		cancelButton.setEnabled(true);
		cancelButton.setText(StringUtils.defaultString("Cancel"));
	}

}
