/*
 * Searches the collections of INDEX with the query WHAT and registers the hits as the list LIST.
 * SORTMAP, MAXCOUNT, MASK, OPTIONS and TIMEOUT are handed to the engine; the ARGUMENT children name
 * the fields to return.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.util.Iterator;
import java.util.Vector;

/**
 * Runs one search per execute and stores the result as a named list; only LIST is required, every
 * other attribute may be null.
 */
class SearchToTag extends SearchTag {

	String list, index, what, sortmap, maxcount, mask, options, timeout;
	Vector args = new Vector();

	SearchToTag(Element e) {
		super(e);
		list = getAtt("LIST");
		eError(list, "No list specified.");
		index = getAtt("INDEX");
		what = getAtt("WHAT");
		sortmap = getAtt("SORTMAP");
		maxcount = getAtt("MAXCOUNT");
		mask = getAtt("MASK");
		options = getAtt("OPTIONS");
		timeout = getAtt("TIMEOUT");
		CArgument.gatherArguments(args, e);
		name = "Search " + list;
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		engineInstance ei = preExecute(app, owner);
		if (!ei.mB)
			return true;
		BoolStatus bs = new BoolStatus(true);
		FTValList fields = new FTValList();
		for (Iterator it = args.iterator(); it.hasNext();) {
			CArgument a = (CArgument) it.next();
			// Each ARGUMENT value is resolved and then wrapped in ftUtil.safeString before it goes
			// into the field list.
			fields.setValString(app.doStandardReplace(a.name, bs), ftUtil.safeString(app.doStandardReplace(a.value, bs)));
		}
		String sMax = app.doStandardReplace(maxcount, bs);
		// MAXCOUNT is optional: when goodString rejects the resolved text the engine gets -1;
		// otherwise the text is trimmed and parsed, so "25" gives 25, while text such as "ten"
		// throws NumberFormatException out of execute.
		int iMax = ftUtil.goodString(sMax) ? Integer.parseInt(sMax.trim()) : -1;
		StringBuffer sbError = new StringBuffer();
		IList hits = ei.m_eng.Search(app.doStandardReplace(index, bs), app.doStandardReplace(what, bs),
				app.doStandardReplace(sortmap, bs), iMax, fields, app.doStandardReplace(mask, bs),
				app.doStandardReplace(options, bs), app.doStandardReplace(timeout, bs), sbError);
		// A null result means the search failed, and sbError's text is reported; any other result
		// is registered under the resolved LIST name through ICS.RegisterList.
		if (hits == null)
			reportError(app, owner, sbError.toString(), -800);
		else
			app.getICS().RegisterList(app.doStandardReplace(list, bs), hits);
		return true;
	}
}
