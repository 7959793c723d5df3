/*
 * Creates the index INDEX of type TYPE; the ARGUMENT children are the engine's creation options.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

import java.util.Iterator;
import java.util.Vector;

/**
 * Creates an index through the engine that preExecute resolves; the INDEX, TYPE and ARGUMENT texts
 * are stored raw and resolved with doStandardReplace on every execute.
 */
class IndexCreateTag extends SearchTag {

	String index, type;
	/**
	 * Holds the CArgument children gathered in the constructor, in element order; each becomes one
	 * engine option.
	 */
	Vector args = new Vector();

	IndexCreateTag(Element e) {
		super(e);
		index = getAtt("INDEX");
		eError(index, "No index specified.");
		type = getAtt("TYPE");
		CArgument.gatherArguments(args, e);
		name = "IndexCreate " + index;
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		engineInstance ei = preExecute(app, owner);
		if (!ei.mB)
			return true;
		BoolStatus bs = new BoolStatus(true);
		FTValList options = new FTValList();
		for (Iterator it = args.iterator(); it.hasNext();) {
			CArgument a = (CArgument) it.next();
			options.setValString(app.doStandardReplace(a.name, bs), app.doStandardReplace(a.value, bs));
		}
		StringBuffer sbError = new StringBuffer();
		// Failure comes back as a false return with the engine's message in sbError; it is
		// reported and execute still returns true.
		if (!ei.m_eng.IndexCreate(options, app.doStandardReplace(index, bs), app.doStandardReplace(type, bs), sbError))
			reportError(app, owner, sbError.toString(), -800);
		return true;
	}
}
