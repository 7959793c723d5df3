/*
 * Opens a new add-parameter dialog on the page's pagelet table each time Add is pressed. The
 * dialog reaches back to the page through this listener's page field.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class AddParamListener implements Listener {
	final SiteEntryPage page;

	AddParamListener(SiteEntryPage page) {
		this.page = page;
	}

	@Override
	public void handleEvent(Event event) {
		KeyValuePairDialog<PageletParameter> dlg = new AddParamDialog(this, page.pageletParams);
		dlg.show();
	}

}
