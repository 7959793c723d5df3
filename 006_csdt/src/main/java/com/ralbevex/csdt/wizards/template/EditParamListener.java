/*
 * Opens an EditParamDialog on the page's table when Edit is pressed; the dialog reads the
 * currently selected row itself. Built with a SiteEntryPage instead, it opens a new edit dialog on
 * that page's pagelet table; the button is enabled only while a row is selected.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EditParamListener implements Listener {
    final MapParamsPage page;

    /**
     * The page whose pagelet parameters are edited; null when the listener serves MapParamsPage.
     */
    final SiteEntryPage entryPage;

    EditParamListener(MapParamsPage page) {
        this.page = page;
        this.entryPage = null;
    }

    EditParamListener(SiteEntryPage page) {
        this.page = null;
        this.entryPage = page;
    }

    @Override
    public void handleEvent(Event event) {
        if (entryPage != null) {
            KeyValuePairDialog<?> dlg = new EditParamDialog(this, entryPage.pageletParams);
            dlg.show();
            return;
        }
        // A new dialog is built per click, so it always prefills from the current selection.
        KeyValuePairDialog<MapParameter> dlg = new EditParamDialog(this, page.mapParams);
        dlg.show();
    }
}
