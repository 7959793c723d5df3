/*
 * Opens an AddParamDialog on the page's table when the Add button is pressed; the page reference
 * gives the dialog access to validation and syncing.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class AddParamListener implements Listener {
    final MapParamsPage page;

    AddParamListener(MapParamsPage page) {
        this.page = page;
    }

    @Override
    public void handleEvent(Event event) {
        // A new dialog is created per click, so no field state carries over between adds.
        KeyValuePairDialog<MapParameter> dlg = new AddParamDialog(this, page.mapParams);
        dlg.show();
    }
}
