/*
 * Creates an event that runs the application logic named by APPLOGIC, with the PARAMS, at the
 * TIMES of the event NAME; a failure sets error -200.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

class ApplogicEvent extends EventTag {

	String applogic;
	String params;

	ApplogicEvent(Element e) {
		super(e);
		if (OK) {
			applogic = getAtt("APPLOGIC");
			eError(applogic, "Tag is invalid:");
		}
		params = getAtt("PARAMS");
		name = "ApplogicEvent " + applogic;
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		IFEventEngine ee = eexecute(app, owner);
		BoolStatus bs = new BoolStatus(true);
		boolean b = false;
		try {
			String thename = app.doStandardReplace(ename, bs);
			String thelogic = app.doStandardReplace(applogic, bs);
			String theparams = ftUtil.goodString(params) ? app.doStandardReplace(params, bs) : "";
			String thetime = app.doStandardReplace(etime, bs);
			b = ee.createLogicEvent(thename, thelogic, theparams, thetime);
			eventLog.debug("set event:" + thename + " time [" + thetime + "]");
		} catch (Exception e) {
			eventLog.debug(name + ":" + "Failed to create event.", e);
		}
		if (!b)
			app.setError(-200);
		return true;
	}
}
