/*
 * An ARGUMENT inside a template tag: a NAME and a VALUE, both resolved against the request's
 * variables when the tag runs.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.util.Iterator;
import java.util.Vector;

class CArgument {

	final String name;
	final String value;

	CArgument(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Adds an argument for each ARGUMENT child of the element that has a NAME.
	 */
	static void gatherArguments(Vector args, Element e) {
		for (int i = 0; i < e.numElements(); i++) {
			Element c = e.getChild(i);
			if (c.getType() != 0 || !"ARGUMENT".equalsIgnoreCase(c.getTagName().getName()))
				continue;
			Object n = c.getAttribute("NAME");
			Object v = c.getAttribute("VALUE");
			if (n != null && ftUtil.goodString(n.toString()))
				args.add(new CArgument(n.toString(), v == null ? "" : v.toString()));
		}
	}

	/**
	 * Appends the arguments as name=value pairs joined by '&amp;'.
	 */
	static void argsToBuffer(Vector args, FStringBuffer params, ContentServer app, XMLEval owner) {
		BoolStatus bs = new BoolStatus(true);
		for (Iterator it = args.iterator(); it.hasNext();) {
			CArgument arg = (CArgument) it.next();
			if (params.length() > 0)
				params.append("&");
			params.append(app.doStandardReplace(arg.name, bs));
			params.append("=");
			params.append(ftUtil.safeString(app.doStandardReplace(arg.value, bs)));
		}
	}
}
