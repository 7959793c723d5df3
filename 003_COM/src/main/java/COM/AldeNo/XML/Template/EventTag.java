/*
 * Shared base and factory for the event-handling template tags. The constructor requires both NAME
 * and TIMES. Subclasses call eexecute first to run the common sexecute step and get an event
 * engine for the current request. EventTypeTag picks the subclass from the tag type and returns
 * null for types it does not handle.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tags which involve actions on Events share common routines, so this is the
 * parent class for all the Event handling XML classes
 */

public class EventTag extends xmlTag {

	final Log eventLog = LogFactory.getLog("oracle.wcsites.event");
	final Log genericLog = LogFactory.getLog("oracle.wcsites");
	
	// time and the name are common attributes found on all
	// tags which use events
	//
	protected String ename;
	protected String etime;

	EventTag(Element e) {
		super(e);
		name = "EventTag";
		ename = getAtt("NAME");
		etime = getAtt("TIMES");
		// An empty value in either attribute marks the tag invalid; the error reports ename even
		// when TIMES is the missing one.
		if (ftUtil.emptyString(etime) || ftUtil.emptyString(ename)) {
			eError(ename, "Tag is invalid:");
		}
	}

	/**
	 * perform the check that is common to most derived classes, and return the
	 * instance of the event engine
	 */
	protected IFEventEngine eexecute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {

		sexecute(app, owner);

		// The engine is requested from the request object on each call rather than kept in the
		// tag.
		return app.iRequestObject.CreateEventEngine(app);

	}

	/**
	 * Return the appropriate derived EventTag based on the type.
	 */

	public final static xmlTag EventTypeTag(int type, Element e) {
		xmlTag t = null;

		switch (type) {
		case 36:
			t = new EmailEvent(e);
			break;
		case 37:
			t = new ApplogicEvent(e);
			break;
		case 38:
		case 39:
		case 40:
		case 98:
			// The four management tags share one class, which keeps the type so it can choose its
			// command.
			t = new EventManager(e, type);
			break;
		case 41:
			t = new SendMail(e);
			break;
		// Unknown types leave t null, so callers must handle a null result.
		default:
			break;
		}

		return t;
	}

}
