/*
 * Opens a new edit dialog on the page's pagelet table when Edit is pressed. The button is enabled
 * only while a row is selected.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EditParamListener implements Listener {
	final SiteEntryPage page;

	EditParamListener(SiteEntryPage page) {
		this.page = page;
	}

	@Override
	public void handleEvent(Event event) {
		KeyValuePairDialog<PageletParameter> dlg = new EditParamDialog(this, page.pageletParams);
		dlg.show();
	}
}
