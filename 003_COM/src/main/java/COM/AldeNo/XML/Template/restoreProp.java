/*
 * Goes back to the property file used before the last LOADPROP. With ALLOWERRCATCH="true" a
 * restore without a loaded file sets no error.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

class restoreProp extends Property {

	restoreProp(Element e) {
		super(e, "ALLOWERRCATCH");
		name = "RestoreProp";
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		String sAllow = prepExecute(app, owner);
		if (!app.restoreProperty("true".equalsIgnoreCase(sAllow)))
			genericLog.debug("No property file to restore");
		return true;
	}
}
