/*
 * The table of template tags: for each tag name (matched without regard to case) its type, which
 * xmlTag.makeTag turns into a tag object, and the class that implements it. Also knows the HTML
 * tags that have no closing tag.
 */
package COM.AldeNo.XML.Template;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class xmltags {

	static final int FTCS = 100;
	static final int INSERT = 101;
	static final int XMLFILTER = 102;
	static final int COPYLIST = 103;
	static final int ESCAPESTR = 104;
	static final int SQLEXP = 105;

	private static final Map<String, Integer> types = new HashMap<String, Integer>();
	private static final Map<String, String> classes = new HashMap<String, String>();
	private static final Set<String> noEndTag = new HashSet<String>();

	private static void tag(String name, int type, Class c) {
		types.put(name, Integer.valueOf(type));
		classes.put(name, c.getName());
	}

	static {
		tag("FTCS", FTCS, xmlTag.class);
		tag("INSERT", INSERT, Insert.class);
		tag("XMLFILTER", XMLFILTER, XMLFilter.class);
		tag("COPYLIST", COPYLIST, copylist.class);
		tag("ESCAPESTR", ESCAPESTR, escapestr.class);
		tag("SQLEXP", SQLEXP, sqlexp.class);
		tag("SEARCH", 31, SearchToTag.class);
		tag("INDEXCREATE", 32, IndexCreateTag.class);
		tag("INDEXADD", 33, IndexAddTag.class);
		tag("INDEXREMOVE", 34, IndexRemoveTag.class);
		tag("INDEXDESTROY", 35, IndexDestroyTag.class);
		tag("INDEXREPLACE", 52, IndexReplaceTag.class);
		tag("INDEXEXISTS", 80, IndexExsistsTag.class);
		tag("SEARCHDATETONATIVE", 81, SearchDateToNativeTag.class);
		tag("EMAILEVENT", 36, EmailEvent.class);
		tag("APPLOGICEVENT", 37, ApplogicEvent.class);
		tag("DISABLEEVENT", 38, EventManager.class);
		tag("ENABLEEVENT", 39, EventManager.class);
		tag("DESTROYEVENT", 40, EventManager.class);
		tag("VERIFYEVENT", 98, EventManager.class);
		tag("SENDMAIL", 41, SendMail.class);
		tag("LOADPROP", 47, loadProp.class);
		tag("RESTOREPROP", 48, restoreProp.class);
		tag("ARGUMENT", 0, CArgument.class);

		String[] empty = { "AREA", "BASE", "BR", "COL", "EMBED", "HR", "IMG", "INPUT", "LINK", "META", "PARAM",
				"SOURCE", "TRACK", "WBR" };
		for (int i = 0; i < empty.length; i++)
			noEndTag.add(empty[i]);
	}

	private xmltags() {
	}

	/**
	 * @return the type of the tag, or -1 when the name is no template tag (ARGUMENT has type 0:
	 *         it belongs to the tag around it)
	 */
	static int getType(String name) {
		Integer type = name == null ? null : types.get(name.toUpperCase());
		return type == null ? -1 : type.intValue();
	}

	/**
	 * @return the type of a template tag, or null for any other name
	 */
	static Integer isCSTag(String name) {
		return name == null ? null : types.get(name.toUpperCase());
	}

	/**
	 * @return the name when it is an HTML tag without closing tag, else null
	 */
	static String isBadTag(String name) {
		return name != null && noEndTag.contains(name.toUpperCase()) ? name : null;
	}

	/**
	 * @return the name of the class implementing the tag, or null
	 */
	static String getClass(String name) {
		return name == null ? null : classes.get(name);
	}
}
