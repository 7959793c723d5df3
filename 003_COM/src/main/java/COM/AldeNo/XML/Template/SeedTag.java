/*
 * The template tag of a seed class (xmltags registers them by name, PREFIX.METHOD): runs an
 * IXMLBodyTag with the element's attributes as its arguments, startTag, then the body when
 * startTag answers EVALUATE_BODY, then endTag; a tag inside another seed tag gets it as parent.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IXMLBodyTag;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;
import com.ms.xml.util.Attribute;

import java.util.Enumeration;

final class SeedTag extends xmlTag {

	/** the ICS object holding the seed tag that runs now, the parent of the tags in its body */
	private static final String CURRENT = "COM.AldeNo.XML.Template.SeedTag";

	SeedTag(String ename, Element e) {
		super(e);
		name = ename;
	}

	@Override
	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		sexecute(app, owner);
		IXMLBodyTag tag;
		try {
			tag = (IXMLBodyTag) Class.forName(xmltags.getClass(name)).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			toss(owner, "Unable to make tag " + name + ": " + e);
			return false;
		}
		ICS ics = app.getICS();
		FTValList args = new FTValList();
		BoolStatus bs = new BoolStatus(true);
		for (Enumeration en = element.getAttributes(); en.hasMoreElements();) {
			Attribute a = (Attribute) en.nextElement();
			String value = a.getValue() == null ? "" : a.getValue().toString();
			args.setValString(a.getName().getName(), tag.isReplaceRequired() ? app.doStandardReplace(value, bs) : value);
		}
		Object parent = ics.GetObj(CURRENT);
		if (parent instanceof IXMLBodyTag)
			tag.setIXMLBodyTagParent((IXMLBodyTag) parent);
		boolean b = true;
		ics.SetObj(CURRENT, tag);
		try {
			if (tag.startTag(ics, name, args, null) == IXMLBodyTag.EVALUATE_BODY)
				b = super.execute(app, owner);
			tag.endTag(ics, name, args);
		} finally {
			ics.SetObj(CURRENT, parent);
		}
		return b;
	}
}
