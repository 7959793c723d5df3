/*
 * Opens an EditParamDialog on the page's table when Edit is pressed; the dialog reads the
 * currently selected row itself.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EditParamListener implements Listener {
    final MapParamsPage page;

    EditParamListener(MapParamsPage page) {
        this.page = page;
    }

    @Override
    public void handleEvent(Event event) {
        // A new dialog is built per click, so it always prefills from the current selection.
        KeyValuePairDialog<MapParameter> dlg = new EditParamDialog(this, page.mapParams);
        dlg.show();
    }
}
