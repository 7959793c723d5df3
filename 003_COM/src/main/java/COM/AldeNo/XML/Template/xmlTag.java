/*
 * Base of the template tags. A tag is built once for its parsed element (makeTag, called from
 * FTElement.postParse) and reads its attributes in its constructor; eError marks the tag invalid
 * when a required attribute is empty. execute runs the tag against the request's ContentServer;
 * this base implementation is the FTCS root: it writes the template's markup and text and executes
 * the tags inside it. sexecute, which every tag runs first, refuses an invalid tag.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;
import com.ms.xml.util.Attribute;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class xmlTag {

	protected final Log log = LogFactory.getLog("oracle.wcsites.xml");

	/** the element the tag was built for */
	protected final Element element;

	/** the name the tag shows in messages */
	protected String name = "";

	/** false once a required attribute was found missing */
	protected boolean OK = true;

	private boolean root = false;

	xmlTag(Element e) {
		element = e;
	}

	/**
	 * @return the value of the attribute, or null when the element has none
	 */
	protected final String getAtt(String sName) {
		Object o = element.getAttribute(sName);
		return o == null ? null : o.toString();
	}

	/**
	 * Marks the tag invalid, with the message, when the value is empty.
	 */
	protected final void eError(String value, String msg) {
		if (ftUtil.emptyString(value)) {
			if (OK)
				log.error(msg + " " + element.getTagName());
			OK = false;
		}
	}

	/**
	 * The step every tag runs first: stops with an error when the tag is invalid.
	 */
	protected final void sexecute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		if (log.isTraceEnabled())
			log.trace("Executing " + name);
		if (!OK)
			toss(owner, "Tag is invalid: " + name);
	}

	/**
	 * Ends the template with a runtime error carrying the message.
	 */
	protected final void toss(XMLEval owner, String msg) throws FTRuntimeError {
		owner.appendError(msg + "\n");
		throw new FTRuntimeError(msg);
	}

	protected final void writeStream(XMLEval owner, String s) {
		if (s != null)
			owner.writeBytes(s);
	}

	/**
	 * @return the text with the request's variables (only) replaced, or null for null
	 */
	protected final String doSimpleReplace(XMLEval owner, String s, BoolStatus bs) {
		if (s == null)
			return null;
		FStringBuffer fb = new FStringBuffer(s);
		owner.replaceVars(fb, bs);
		return fb.toString();
	}

	/**
	 * @return whether the VERSION of the template's FTCS root is at least the version
	 */
	protected final boolean atLeast(float version) {
		Element e = element;
		while (e != null && !"FTCS".equalsIgnoreCase(e.getTagName() == null ? null : e.getTagName().getName()))
			e = e.getParent();
		if (e == null)
			return false;
		for (Enumeration en = e.getAttributes(); en.hasMoreElements();) {
			Attribute a = (Attribute) en.nextElement();
			if ("VERSION".equalsIgnoreCase(a.getName().getName())) {
				try {
					return Float.parseFloat(a.getValue().toString().trim()) >= version;
				} catch (NumberFormatException ex) {
					return false;
				}
			}
		}
		return false;
	}

	public final boolean isRoot() {
		return root;
	}

	protected final boolean compressed() {
		return element instanceof FTElement && ((FTElement) element).compressed();
	}

	/**
	 * Writes the markup and text of the element's children and executes their tags; false when a
	 * tag answers false.
	 */
	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		sexecute(app, owner);
		if (compressed())
			writeStream(owner, ((FTElement) element).getCompressed());
		return runChildren(element, app, owner);
	}

	private boolean runChildren(Element parent, ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		for (int i = 0; i < parent.numElements(); i++) {
			if (!runNode(parent.getChild(i), app, owner))
				return false;
		}
		return true;
	}

	private boolean runNode(Element e, ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		FTElement fe = e instanceof FTElement ? (FTElement) e : null;
		switch (e.getType()) {
		case 0:
			if (fe != null && fe.getXTag() != null) {
				if (!fe.getXTag().execute(app, owner))
					return false;
			} else if (fe != null && fe.rlist != null) {
				// REPLACEALL: the element's output with each listed name replaced by its value
				StringWriter w = new StringWriter();
				app.iRequestObject.pushOutputStream(w, null);
				boolean b;
				try {
					b = runMarkup(e, fe, app, owner);
				} finally {
					app.iRequestObject.popOutputStream();
				}
				String out = w.toString();
				BoolStatus bs = new BoolStatus(true);
				for (Iterator it = fe.rlist.iterator(); it.hasNext();) {
					String arg = (String) it.next();
					out = ftUtil.replaceAll(out, arg, ftUtil.safeString(app.doStandardReplace(arg, bs)));
				}
				writeStream(owner, out);
				if (!b)
					return false;
			} else if (!runMarkup(e, fe, app, owner))
				return false;
			if (fe != null)
				writeStream(owner, fe.getAppended());
			break;
		case 2:
			writeStream(owner, "<!--" + e.getText() + "-->");
			break;
		case 11:
			writeStream(owner, "&" + e.getTagName().getName() + ";");
			break;
		default:
			writeStream(owner, e.getText());
			break;
		}
		return true;
	}

	private boolean runMarkup(Element e, FTElement fe, ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
		String tag = e.getTagName().getName();
		writeStream(owner, "<" + tag + (fe != null ? fe.attributes().toString() : "") + ">");
		if (fe != null && fe.compressed())
			writeStream(owner, fe.getCompressed());
		boolean b = runChildren(e, app, owner);
		if (xmltags.isBadTag(tag) == null)
			writeStream(owner, "</" + tag + ">");
		return b;
	}

	/**
	 * @return whether the response is HTML, where the template's tree may be compressed
	 */
	public static boolean isHTML(ContentServer app) {
		try {
			ServletResponse response = app.iRequestObject.getIServlet().getServletResponse();
			String type = response.getContentType();
			return type == null || type.toLowerCase().startsWith("text/html");
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * @return the tag built for the element, or null
	 */
	public static xmlTag getTag(Element e) {
		return e instanceof FTElement ? ((FTElement) e).getXTag() : null;
	}

	/**
	 * @return a new tag for the element of that name, or null when the name is no template tag
	 */
	public static xmlTag makeTag(String ename, FTElement e) {
		if (ename == null)
			return null;
		int type = xmltags.getType(ename);
		switch (type) {
		case xmltags.FTCS: {
			xmlTag t = new xmlTag(e);
			t.root = true;
			t.name = ename;
			return t;
		}
		case xmltags.INSERT:
			return new Insert(e);
		case xmltags.XMLFILTER:
			return new XMLFilter(e);
		case xmltags.COPYLIST:
			return new copylist(e);
		case xmltags.ESCAPESTR:
			return new escapestr(e);
		case xmltags.SQLEXP:
			return new sqlexp(e);
		case xmltags.SEED:
			return new SeedTag(ename, e);
		case -1:
			return null;
		default:
			break;
		}
		xmlTag t = EventTag.EventTypeTag(type, e);
		if (t == null)
			t = SearchTag.SearchTypeTag(type, e);
		if (t == null)
			t = Property.newProp(e, type);
		return t;
	}
}
