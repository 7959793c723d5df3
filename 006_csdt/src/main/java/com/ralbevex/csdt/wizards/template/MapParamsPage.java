/*
 * A wizard page that lists a template's mapped parameters in a four-column table (key, value,
 * type, site) and lets the user add, edit and delete them through dialogs. The table is the
 * working copy. After every change, updateMapParams rewrites the backing template's parameter list
 * from it. Table rows are keyed by key plus site name, so one key can appear once per site.
 * validateUniqueMapParam enforces this rule before the add and edit dialogs commit. createControl
 * must run before setVisible, because setVisible fills the table it builds.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.Images;
import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.valueobject.ui.Template;
import com.ralbevex.csdt.widgets.KeyValuePairTable;
import com.ralbevex.csdt.wizards.TemplateWizard;
import com.google.common.collect.BiMap;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class MapParamsPage extends WizardPage {

    KeyValuePairTable<MapParameter> mapParams;
    /**
     * User sites from serverData; Site.fromName resolves a site name shown in the Sites column
     * through this map.
     */
    BiMap<String, String> usersites; 

    /**
     * Template whose map-parameter list is cleared and refilled by updateMapParams.
     */
    private final Template template;

    private Button addParams;

    private Button removeParams;

    private Button editParams;

    TemplateWizard.TemplateData serverData;


    MapParamsPage(TemplateWizard.TemplateData serverData, Template template, boolean injected) {
        super(Constants.TITLE_NEW_TEMPLATE, Constants.TITLE_NEW_TEMPLATE, Images.IMAGE_TEMPLATE_WIZ_BAN);
        setMessage("Mapped Parameters");
        this.serverData = serverData;
        this.template = template;
        usersites  = serverData.getUserSites();
    }


    public Template getBackingTemplate() {
        return template;
    }



    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Runs each time the page is shown, copying the template's current parameters into the
        // table so it reflects any earlier edits.
        if (visible) {
            List<MapParameter> mParams = template.getMapParameters();
            for (MapParameter p : mParams)
                mapParams.put(p);
        }
    }

    /**
     * Returns true when the key/site combination is free or is listed in ignoreKeys. Otherwise it
     * shows a message and returns false. The edit dialog passes the row's own combination as
     * ignoreKeys, so saving "lang"/"SiteA" unchanged is not reported as a duplicate of itself.
     */
    final boolean validateUniqueMapParam(final Shell parent, final String key, final String siteName,
                                         final List<String> ignoreKeys) {
        final String uKey = WizardPageUtil.buildMapParamUniqueKey(key, siteName);
        if ((ignoreKeys != null && ignoreKeys.contains(uKey)) || !mapParams.contains(uKey))
            return true;
        MessageDialog.openInformation(parent, "Duplicate Combination", "Key: " + key + " already exists for site: "
                + siteName);
        return false;
    }

    /**
     * Rewrites the template's list in place rather than replacing it, so every holder of that list
     * sees the table's contents; call after each table change.
     */
    final void updateMapParams() {
        List<MapParameter> pParams = template.getMapParameters();
        pParams.clear();
        pParams.addAll(mapParams.getData().values());

    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout(2, false);
        composite.setLayout(layout);
        // The row key built here is the same composite key that validateUniqueMapParam checks. The
        // column order here fixes the indices 0 to 3 that EditParamDialog reads with getValue.
        mapParams = KeyValuePairTable
        		.<MapParameter> create(composite, "Key", "Value", "Types", "Sites")
        		.buildKey(
        		item ->WizardPageUtil.buildMapParamUniqueKey(item.getKey(), item.getSite().getName())
        		)
        		.buildRow(item ->new String[] { item.getKey(), item.getValue(), item.getType().label(),item.getSite().getName() });
        // Selection changes only affect which buttons are enabled.
        mapParams.getTable().addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                updateButtons();
            }
        });

        Group mapButtons = WizardPageUtil.createCenteredGroup(composite, "", 2, 3);

        addParams = new Button(mapButtons, SWT.PUSH);
        addParams.setText("Add");
        addParams.addListener(SWT.Selection, new AddParamListener(this));
        addParams.setEnabled(true);

        removeParams = new Button(mapButtons, SWT.PUSH);
        removeParams.setText("Delete");
        removeParams.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Remove, then resync the template, then refresh the buttons, since the selection
                // is gone after removal.
                mapParams.removeSelection();
                updateMapParams();
                updateButtons();
            }
        });
        // Edit and Delete start disabled because nothing is selected yet.
        removeParams.setEnabled(false);

        editParams = new Button(mapButtons, SWT.PUSH);
        editParams.setText("Edit");
        editParams.addListener(SWT.Selection, new EditParamListener(this));
        editParams.setEnabled(false);

        // Parameters are optional, so this page never blocks finishing the wizard.
        setPageComplete(true);
        parent.pack();

        setControl(composite);
    }

    /**
     * Enables Delete and Edit whenever at least one row is selected, including multiple rows.
     */
    final void updateButtons() {
        Table table = mapParams.getTable();
        boolean hasSelection = table.getSelectionCount() > 0;
        removeParams.setEnabled(hasSelection);
        editParams.setEnabled(hasSelection);
    }
}
