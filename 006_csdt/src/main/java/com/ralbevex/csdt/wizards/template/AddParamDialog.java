/*
 * A dialog that collects a new mapped parameter's name, value, type and site. Add stays disabled
 * until the name is non-blank, tracked by KeyChangeListener. On Add it checks that the key/site
 * pair is unique on the page. It then puts the parameter into the table, syncs the template and
 * page buttons, and closes. For a SiteEntryPage (listener.entryPage) it collects a new pagelet
 * parameter name and value instead: OK stays disabled until the name is non-blank, and on OK the
 * name is checked against the existing keys, and only a unique name is added to the table and
 * pushed to the template.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;
import com.ralbevex.csdt.widgets.KeyValuePairTable;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class AddParamDialog extends KeyValuePairDialog<MapParameter> {
    private Text key;

    private Text value;

    private Combo type;

    private Combo site;

    /**
     * Gives access to the owning page for site data, validation and syncing.
     */
    final AddParamListener listener;

    AddParamDialog(AddParamListener listener, KeyValuePairTable table) {
        super(table);
        this.listener = listener;
    }

    @Override
    public boolean checkOkEnabled() {
        // Only the name is required; value may be empty.
        return StringUtils.isNotBlank(key.getText());
    }

    @Override
    public void createUI() {
        Shell shell = getShell();
        if (listener.entryPage != null) {
            WizardPageUtil.createLabel(shell, "Name", 1);
            key = WizardPageUtil.createText(shell);
            key.addModifyListener(new AddParamNameListener(this));

            WizardPageUtil.createLabel(shell, "Value", 1);
            value = WizardPageUtil.createText(shell);
            return;
        }

        WizardPageUtil.createLabel(shell, "Name", 1);
        key = WizardPageUtil.createText(shell);
        key.addModifyListener(new KeyChangeListener(this));

        WizardPageUtil.createLabel(shell, "Value", 1);
        value = WizardPageUtil.createText(shell);

        WizardPageUtil.createLabel(shell, "Types", 1);
        type = WizardPageUtil.createCombo(shell);
        String[] labels = MapParameter.Type.labels();
        type.setItems(labels);
        // Defaults the type to the first label.
        type.setText(labels[0]);

        WizardPageUtil.createLabel(shell, "Sites", 1);
        site = WizardPageUtil.createCombo(shell);
        // Site choices are the user-site names. The code assumes at least one exists; with none,
        // sites[0] throws ArrayIndexOutOfBoundsException.
        String[] sites =listener.page.serverData.getUserSites().values().stream().toArray(String[]::new);
        site.setItems(sites);
        site.setText(sites[0]);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void ok() {
        Shell shell = getShell();
        if (listener.entryPage != null) {
            // No ignore list is passed, so any name already in the table is rejected.
            boolean enableOk = listener.entryPage.validateUniquePageParam(shell, key.getText(), null);
            if (enableOk) {
                ((KeyValuePairTable) getTable()).put(PageletParameter.create(key.getText(), value.getText()));
                listener.entryPage.updatePageParams();
                listener.entryPage.updateButtons();
                // The shell is disposed only on success, so after a duplicate-name message the
                // dialog stays open for correction.
                shell.dispose();
            }
            return;
        }
        // Passes no ignore list, since a new entry may match no existing row.
        boolean enableOk = listener.page.validateUniqueMapParam(shell, key.getText(), site.getText(), null);
        // On a duplicate, the message is shown and the dialog stays open for correction.
        if (enableOk) {
            getTable().put(
                    MapParameter.create(key.getText(), value.getText(), MapParameter.Type.fromLabel(type.getText()),
                            MapParameter.Site.fromName(listener.page.usersites, site.getText())));
            listener.page.updateMapParams();
            listener.page.updateButtons();
            shell.dispose();
        }
    }

    @Override
    public void initButtons(Button okButton, Button cancelButton) {
        // Add starts disabled because the name field starts empty.
        okButton.setEnabled(false);
        okButton.setText("Add");
        cancelButton.setEnabled(true);
        cancelButton.setText("Cancel");
    }

}
