/*
 * Destroys the index INDEX of type TYPE.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

class IndexDestroyTag extends SearchTag {

	/**
	 * TYPE is optional: only INDEX is checked with eError, so type may stay null.
	 */
	String index, type;

	IndexDestroyTag(Element e) {
		super(e);
		index = getAtt("INDEX");
		eError(index, "No index specified.");
		type = getAtt("TYPE");
		name = "IndexDestroy " + index;
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		engineInstance ei = preExecute(app, owner);
		// When preExecute yields mB false, no engine call is made and execute returns true so the
		// template goes on.
		if (!ei.mB)
			return true;
		BoolStatus bs = new BoolStatus(true);
		StringBuffer sbError = new StringBuffer();
		// Both texts are resolved at run time.
		if (!ei.m_eng.IndexDestroy(app.doStandardReplace(index, bs), app.doStandardReplace(type, bs), sbError))
			reportError(app, owner, sbError.toString(), -800);
		return true;
	}
}
