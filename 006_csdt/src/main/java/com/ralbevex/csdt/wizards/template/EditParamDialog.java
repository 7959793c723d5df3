/*
 * A dialog that edits the selected mapped parameter, prefilled from its table row. Four listeners
 * re-run checkOkEnabled on each change. Save is therefore enabled only when the name is non-blank
 * and the fields differ from the stored parameter. On Save it checks uniqueness while ignoring the
 * row's own key/site pair. It then updates that row, syncs the template and page buttons, and
 * closes. For a SiteEntryPage (listener.entryPage) it edits the pagelet parameter selected in that
 * page's table instead: Save is enabled only when the name is non-blank and the name and value
 * differ from the stored pair, and on Save the new name must not collide with another row, and the
 * row is then updated under its old key.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;
import com.ralbevex.csdt.widgets.KeyValuePairTable;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class EditParamDialog extends KeyValuePairDialog<MapParameter> {
    private Text key;

    private Text value;

    private Combo type;

    private Combo site;

    /**
     * Composite key of the row being edited, captured at open; it stays the original key even if
     * name or site change.
     */
    private String selectedKey;

    final EditParamListener listener;

    EditParamDialog(EditParamListener listener, KeyValuePairTable table) {
        super(table);
        this.listener = listener;
    }

    @Override
    public boolean checkOkEnabled() {
        // Name is required; for a blank name the comparison below is skipped.
        if (StringUtils.isBlank(key.getText())) {
            return false;
        }
        if (listener.entryPage != null) {
            // Example: if the stored pair is site=foo and neither field has changed, the two pairs
            // are equal and Save stays disabled.
            PageletParameter previous = listener.entryPage.pageletParams.getData().get(selectedKey);
            PageletParameter current = PageletParameter.create(key.getText(), value.getText());
            return !previous.equals(current);
        }
        MapParameter previous = listener.page.mapParams.getData().get(selectedKey);
        // Builds a candidate from the fields and compares it with the stored parameter via
        // MapParameter.equals. Changing value "a" to "b" enables Save; changing it back to "a"
        // disables it again.
        MapParameter current =
                MapParameter.create(key.getText(), value.getText(), MapParameter.Type.fromLabel(type.getText()),
                        MapParameter.Site.fromName(listener.page.usersites, site.getText()));

        return !previous.equals(current);
    }

    @Override
    public void createUI() {
        Shell shell = getShell();
        if (listener.entryPage != null) {
            // Read once when the UI is built. All later lookups and the final update use this key,
            // even after the name field changes.
            selectedKey = listener.entryPage.pageletParams.getSelectedKey();

            WizardPageUtil.createLabel(shell, "Name", 1);
            key = WizardPageUtil.createText(shell);
            key.setText(listener.entryPage.pageletParams.getValue(selectedKey, 0));
            key.addModifyListener(new EditParamNameListener(this));
            key.setEnabled(true);

            WizardPageUtil.createLabel(shell, "Value", 1);
            value = WizardPageUtil.createText(shell);
            value.setText(listener.entryPage.pageletParams.getValue(selectedKey, 1));
            value.addModifyListener(new EditParamValueListener(this));
            return;
        }
        // Must be read before the fields are filled, since every getValue below uses it.
        selectedKey = listener.page.mapParams.getSelectedKey();
        WizardPageUtil.createLabel(shell, "Name", 1);
        key = WizardPageUtil.createText(shell);
        // Column indices 0 to 3 follow the Key, Value, Types, Sites order set in
        // MapParamsPage.createControl.
        key.setText(listener.page.mapParams.getValue(selectedKey, 0));
        // Added only after the prefill, so setText does not call checkOkEnabled while value, type
        // and site are still unbuilt.
        key.addModifyListener(new EditKeyListener(this));

        WizardPageUtil.createLabel(shell, "Value", 1);
        value = WizardPageUtil.createText(shell);
        value.setText(listener.page.mapParams.getValue(selectedKey, 1));
        value.addModifyListener(new EditValueListener(this));

        WizardPageUtil.createLabel(shell, "Types", 1);
        type = WizardPageUtil.createCombo(shell);

        String[] labels = MapParameter.Type.labels();
        type.setItems(labels);
        String typeValue = listener.page.mapParams.getValue(selectedKey, 2);
        // Round-trips the cell text through Type so the combo shows the canonical label.
        typeValue = MapParameter.Type.fromLabel(typeValue).label();
        type.setText(typeValue);
        type.addListener(SWT.Selection, new EditTypeListener(this));

        WizardPageUtil.createLabel(shell, "Sites", 1);
        site = WizardPageUtil.createCombo(shell);
        String[] sites = listener.page.usersites.values().stream().toArray(String[]::new);
        site.setItems(sites);
        String selectedSite = listener.page.mapParams.getValue(selectedKey, 3);
        // If the stored site is not among the current user sites, the first site is shown instead;
        // this assumes at least one site.
        if (!ArrayUtils.contains(sites, selectedSite))
            selectedSite=sites[0];
        site.setText(selectedSite);
        site.addListener(SWT.Selection, new EditSiteListener(this));

    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void ok() {
        Shell shell = getShell();
        if (listener.entryPage != null) {
            // The row's original name is ignored in the duplicate check, so keeping or reapplying
            // that name does not count as a clash.
            boolean enableOk = listener.entryPage.validateUniquePageParam(shell, key.getText(),
                    Arrays.asList(listener.entryPage.pageletParams.getValue(selectedKey, 0)));
            okButton().setEnabled(enableOk);
            if (enableOk) {
                // Updating by the old key replaces the row in place, even when the parameter has
                // been renamed.
                ((KeyValuePairTable) getTable()).update(selectedKey, PageletParameter.create(key.getText(), value.getText()));
                listener.entryPage.updatePageParams();
                listener.entryPage.updateButtons();
                shell.dispose();
            }
            return;
        }
        // The ignore list holds the row's original name and site (columns 0 and 3). Keeping
        // "lang"/"SiteA" passes, but changing it to an existing "lang"/"SiteB" is rejected.
        boolean enableOk =
                listener.page.validateUniqueMapParam(shell, key.getText(), site.getText(), Arrays.asList(WizardPageUtil
                        .buildMapParamUniqueKey(listener.page.mapParams.getValue(selectedKey, 0),
                                listener.page.mapParams.getValue(selectedKey, 3))));
        // After a rejected duplicate, Save stays disabled until another edit re-enables it through
        // the listeners.
        okButton().setEnabled(enableOk);
        if (enableOk) {
            // The row is identified by its original composite key, since name or site may have
            // changed.
            getTable().update(
                    selectedKey,
                    MapParameter.create(key.getText(), value.getText(), MapParameter.Type.fromLabel(type.getText()),
                            MapParameter.Site.fromName(listener.page.usersites, site.getText())));
            listener.page.updateMapParams();
            listener.page.updateButtons();
            getShell().dispose();

        }
    }

    @Override
    public void initButtons(Button okButton, Button cancelButton) {
        // Save starts disabled because the prefilled fields match the stored parameter.
        okButton.setEnabled(false);
        okButton.setText("Save");
        cancelButton.setEnabled(true);
        cancelButton.setText("Cancel");
    }

}
