/*
 * Adds the row ROWID to the index INDEX of type TYPE. The ARGUMENT children are the fields to
 * index with their values; BLOBNAME or URL name a document to index with them. ARGS, ATTRTYPES and
 * LANGUAGE are handed to the engine.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.util.Iterator;
import java.util.Vector;

class IndexAddTag extends SearchTag {

	String index, rowid, type, sargs, blobname, url, attrtypes, language;
	Vector args = new Vector();

	IndexAddTag(Element e) {
		super(e);
		index = getAtt("INDEX");
		eError(index, "No index specified.");
		rowid = getAtt("ROWID");
		eError(rowid, "No row specified.");
		type = getAtt("TYPE");
		sargs = getAtt("ARGS");
		blobname = getAtt("BLOBNAME");
		url = getAtt("URL");
		attrtypes = getAtt("ATTRTYPES");
		language = getAtt("LANGUAGE");
		CArgument.gatherArguments(args, e);
		name = "IndexAdd " + index + " " + rowid;
	}

	/**
	 * @return the fields of the ARGUMENT children with their resolved values
	 */
	protected FTValList fields(ContentServer app, BoolStatus bs) {
		FTValList fields = new FTValList();
		for (Iterator it = args.iterator(); it.hasNext();) {
			CArgument a = (CArgument) it.next();
			fields.setValString(app.doStandardReplace(a.name, bs), ftUtil.safeString(app.doStandardReplace(a.value, bs)));
		}
		return fields;
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		engineInstance ei = preExecute(app, owner);
		if (!ei.mB)
			return true;
		BoolStatus bs = new BoolStatus(true);
		StringBuffer sbError = new StringBuffer();
		if (!ei.m_eng.IndexAdd(app.doStandardReplace(sargs, bs), app.doStandardReplace(rowid, bs),
				app.doStandardReplace(index, bs), app.doStandardReplace(type, bs), app.doStandardReplace(blobname, bs),
				app.doStandardReplace(url, bs), new FTValList(), new FTValList(), fields(app, bs),
				app.doStandardReplace(attrtypes, bs), app.doStandardReplace(language, bs), sbError))
			reportError(app, owner, sbError.toString(), -800);
		return true;
	}
}
