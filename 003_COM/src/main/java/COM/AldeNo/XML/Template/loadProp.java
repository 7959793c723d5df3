/*
 * Switches the request to the property file named by FILE (and its database) until RESTOREPROP.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

class loadProp extends Property {

	loadProp(Element e) {
		super(e, "FILE");
		name = "LoadProp " + mParam;
		eError(mParam, "Tag is invalid:");
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		String sFile = prepExecute(app, owner);
		if (!app.loadProperty(sFile))
			genericLog.debug("Failed to load property file " + sFile);
		return true;
	}
}
