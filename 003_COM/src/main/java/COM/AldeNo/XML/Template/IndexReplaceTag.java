/*
 * Replaces the row ROWID of the index INDEX: as INDEXADD, with ATTRIBUTEID naming the attribute
 * whose entry is replaced.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

/**
 * Reuses IndexAddTag's constructor to read and check the INDEXADD attributes, adding only
 * ATTRIBUTEID and its own message name.
 */
class IndexReplaceTag extends IndexAddTag {

	String attributeid;

	IndexReplaceTag(Element e) {
		super(e);
		// ATTRIBUTEID is not checked with eError, so it may be null.
		attributeid = getAtt("ATTRIBUTEID");
		// Assigned after super(e), so it replaces the name IndexAddTag set.
		name = "IndexReplace " + index + " " + rowid;
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		engineInstance ei = preExecute(app, owner);
		if (!ei.mB)
			return true;
		BoolStatus bs = new BoolStatus(true);
		StringBuffer sbError = new StringBuffer();
		// The inherited fields are resolved now and passed in IndexReplace's argument order, with
		// two new empty FTValLists seventh and eighth and fields(app, bs) ninth.
		if (!ei.m_eng.IndexReplace(app.doStandardReplace(sargs, bs), app.doStandardReplace(rowid, bs),
				app.doStandardReplace(index, bs), app.doStandardReplace(attributeid, bs),
				app.doStandardReplace(blobname, bs), app.doStandardReplace(url, bs), new FTValList(), new FTValList(),
				fields(app, bs), app.doStandardReplace(attrtypes, bs), app.doStandardReplace(language, bs), sbError))
			reportError(app, owner, sbError.toString(), -800);
		return true;
	}
}
