/*
 * Handles the tags that disable, enable, destroy or verify an existing named event. The
 * constructor maps tag types 38, 39, 40 and 98 to a display name and marks any other type invalid.
 * execute maps the same types to event engine commands 3, 4, 5 and 9, resolves variables in NAME
 * and calls ManageEvent, setting error -203 when it reports failure.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class EventManager extends xmlTag {

	final Log eventLog = LogFactory.getLog("oracle.wcsites.event");

	int type;
	protected String ename;

	EventManager(Element e, int type) {
		super(e);

		this.type = type;

		ename = getAtt("NAME");
		// NAME is required; an empty value marks the tag invalid.
		if (ftUtil.emptyString(ename)) {
			eError(ename, "Tag is invalid:");
		}

		switch (type) {
		case 38:
			name = "DisableEvent ";
			break;
		case 39:
			name = "EnableEvent ";
			break;
		case 40:
			name = "DestoyEvent ";
			break;
		case 98:
			name = "VerifyEvent ";
			break;
		default:
			eError(null, "Tag is invalid:");
			break;
		}

		name += ename;
	}

	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		sexecute(app, owner);
		BoolStatus bs = new BoolStatus(true);
		IFEventEngine ee = app.iRequestObject.CreateEventEngine(app);
		int cmd = 0;
		// map the tag type to the event engine command
		switch (type) {
		case 38:
			cmd = 3;
			break;
		case 39:
			cmd = 4;
			break;
		case 40:
			cmd = 5;
			break;
		case 98:
			cmd = 9;
			break;
		default:
			toss(owner, "Internal error in XML engine: ");
			break;
		}
		String thename = app.doStandardReplace(ename, bs);
		if (!ee.ManageEvent(cmd, thename, null)) {
			eventLog.debug("ManageEvent error " + name + ":"
					+ "Failed to process event.<br>");
			app.setError(-203);
		}

		// Returns true even when ManageEvent fails, so processing continues and the failure shows
		// only through the request error.
		return true;
	}

}
