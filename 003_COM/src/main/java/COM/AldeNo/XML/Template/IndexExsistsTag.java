/*
 * Sets the variable VARNAME to "true" or "false": whether the index INDEX of type TYPE exists.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

class IndexExsistsTag extends SearchTag {

	/**
	 * INDEX and VARNAME are required through eError; TYPE may be null.
	 */
	String index, type, varname;

	IndexExsistsTag(Element e) {
		super(e);
		index = getAtt("INDEX");
		eError(index, "No index specified.");
		varname = getAtt("VARNAME");
		eError(varname, "No ouput specified.");
		type = getAtt("TYPE");
		name = "IndexExists " + index;
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		engineInstance ei = preExecute(app, owner);
		if (!ei.mB)
			return true;
		BoolStatus bs = new BoolStatus(true);
		StringBuffer sbError = new StringBuffer();
		// Unlike the other index tags nothing is reported here; the returned boolean alone decides
		// the value.
		boolean b = ei.m_eng.IndexExists(app.doStandardReplace(index, bs), app.doStandardReplace(type, bs), sbError);
		// VARNAME is resolved too, so the output variable can itself be chosen by a variable; the
		// value is the literal text true or false.
		app.newVariableValue(app.doStandardReplace(varname, bs), b ? "true" : "false", 1);
		return true;
	}
}
