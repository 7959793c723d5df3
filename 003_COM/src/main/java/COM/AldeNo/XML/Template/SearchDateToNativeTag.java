/*
 * Converts the date DATE, in the format FORMAT, to the search engine's own date syntax and sets the
 * variable VARNAME to it; MASK is handed to the engine.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

class SearchDateToNativeTag extends SearchTag {

	String date, varname, format, mask;

	SearchDateToNativeTag(Element e) {
		super(e);
		date = getAtt("DATE");
		eError(date, "No date specified.");
		varname = getAtt("VARNAME");
		eError(varname, "No ouput specified.");
		format = getAtt("FORMAT");
		mask = getAtt("MASK");
		name = "SearchDateToNative " + date;
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		engineInstance ei = preExecute(app, owner);
		if (!ei.mB)
			return true;
		BoolStatus bs = new BoolStatus(true);
		StringBuffer sbOut = new StringBuffer();
		StringBuffer sbError = new StringBuffer();
		if (ei.m_eng.SearchDateToNative(app.doStandardReplace(date, bs), sbOut, app.doStandardReplace(format, bs),
				app.doStandardReplace(mask, bs), sbError))
			app.newVariableValue(app.doStandardReplace(varname, bs), sbOut.toString(), 1);
		else
			reportError(app, owner, sbError.toString(), -800);
		return true;
	}
}
