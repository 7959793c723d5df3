/*
 * Turns an email-event template tag into a scheduled email through the request's event engine. The
 * constructor reads the required TO and FILE attributes and the optional ATTACHMENTS, CONTENTTYPE
 * and CHARSET; NAME and TIMES come from EventTag. At execution every value goes through standard
 * variable replacement, the attachment list becomes a name-keyed FTValList, and createEmailEvent
 * registers the event.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.nio.file.Path;
import java.util.StringTokenizer;

import oracle.sites.nio.nioPath;

class EmailEvent extends EventTag {
	String to;
	String file;
	String contenttype;
	String charset;
	String attachments;

	EmailEvent(Element e) {
		super(e);

		// Each step runs only while the tag is still valid, so a missing TO means FILE and the
		// optional attributes are never read.
		if (OK) {
			to = getAtt("TO");
			eError(to, "Tag is invalid:");
		}
		if (OK) {
			file = getAtt("FILE");
			eError(file, "No filename specified: ");
		}
		if (OK) {
			attachments = getAtt("ATTACHMENTS");
			contenttype = getAtt("CONTENTTYPE");
			charset = getAtt("CHARSET");
		}

		name = "Email " + to;
	}

	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		IFEventEngine ee = eexecute(app, owner);
		boolean b = false;
		BoolStatus bs = new BoolStatus(true);

		try {
			String tolist = app.doStandardReplace(to, bs);
			String thefile = app.doStandardReplace(file, bs);
			String thename = app.doStandardReplace(ename, bs);
			String thetime = app.doStandardReplace(etime, bs);
			String theattachments = "";
			if (ftUtil.goodString(attachments)) {
				theattachments = app.doStandardReplace(attachments, bs);
			}
			String thecontenttype = app.doStandardReplace(contenttype, bs);
			String thecharset = app.doStandardReplace(charset, bs);

			// A false result or any exception leaves b false, so error -200 is set below; execute
			// still returns true and template evaluation goes on.
			b = ee.createEmailEvent(thename, tolist, thefile, thecontenttype,
					thecharset, getAttachments(theattachments), thetime);

			eventLog.debug("set event:" + thename + " time [" + thetime + "]");

		} catch (Exception e) {
			String s = name + ":" + "Failed to create event.<br>";
			eventLog.debug(s);
		}

		if (!b) {
			app.setError(-200);
		}

		return true;
	}

	// Splits the comma separated attachment paths into a list keyed by file name
	private static FTValList getAttachments(String attachments) {

		FTValList ftval = new FTValList();
		if (null != attachments) {
			// Example: "a/x.pdf,b/y.txt" gives x.pdf -> a/x.pdf and y.txt -> b/y.txt; the empty
			// string passed when ATTACHMENTS is absent yields no tokens and an empty list.
			StringTokenizer st = new StringTokenizer(attachments, ",");
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				Path f = nioPath.get(s);
				ftval.put(f.getFileName().toString(), s);
			}
		}
		return ftval;

	}

}

// end of EmailEvent.java
