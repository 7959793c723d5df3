/*
 * Opens an AddParamDialog on the page's table when the Add button is pressed; the page reference
 * gives the dialog access to validation and syncing. Built with a SiteEntryPage instead, it opens a
 * new add-parameter dialog on that page's pagelet table each time Add is pressed; the dialog
 * reaches back to the page through this listener's entryPage field.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class AddParamListener implements Listener {
    final MapParamsPage page;

    /**
     * The page whose pagelet parameters are added; null when the listener serves MapParamsPage.
     */
    final SiteEntryPage entryPage;

    AddParamListener(MapParamsPage page) {
        this.page = page;
        this.entryPage = null;
    }

    AddParamListener(SiteEntryPage page) {
        this.page = null;
        this.entryPage = page;
    }

    @Override
    public void handleEvent(Event event) {
        if (entryPage != null) {
            KeyValuePairDialog<?> dlg = new AddParamDialog(this, entryPage.pageletParams);
            dlg.show();
            return;
        }
        // A new dialog is created per click, so no field state carries over between adds.
        KeyValuePairDialog<MapParameter> dlg = new AddParamDialog(this, page.mapParams);
        dlg.show();
    }
}
