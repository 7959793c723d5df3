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

/**
 * Maps template tag names to a numeric type and an implementing class name, both filled once by
 * the static block below and read only through the static lookups; names are stored upper case.
 */
final class xmltags {

	/**
	 * Types of the tags makeTag builds itself; they sit at 100 and above, while every other type
	 * registered below stays under 100, so only the seed tags share a type.
	 */
	static final int FTCS = 100;
	static final int INSERT = 101;
	static final int XMLFILTER = 102;
	static final int COPYLIST = 103;
	static final int ESCAPESTR = 104;
	static final int SQLEXP = 105;
	/**
	 * Every seed tag registers with this one type; makeTag then builds a SeedTag, which finds its
	 * class by name through getClass.
	 */
	static final int SEED = 106;

	/**
	 * Keyed by upper-case tag name; a name given twice keeps the later entry, as HashMap.put
	 * replaces it.
	 */
	private static final Map<String, Integer> types = new HashMap<String, Integer>();
	/**
	 * Holds Class.getName() of the registered class, the binary name that Class.forName accepts.
	 */
	private static final Map<String, String> classes = new HashMap<String, String>();
	/**
	 * Filled with upper-case HTML element names; isBadTag upper-cases before looking up.
	 */
	private static final Set<String> noEndTag = new HashSet<String>();

	/**
	 * Writes both maps under the same key, so types and classes always hold the same set of names.
	 */
	private static void tag(String name, int type, Class c) {
		types.put(name, Integer.valueOf(type));
		classes.put(name, c.getName());
	}

	static {
		// Each class literal must resolve when this initializer runs; a missing class makes the
		// initialization of xmltags fail, and every later lookup with it.
		tag("FTCS", FTCS, xmlTag.class);
		tag("INSERT", INSERT, Insert.class);
		tag("XMLFILTER", XMLFILTER, XMLFilter.class);
		tag("COPYLIST", COPYLIST, copylist.class);
		tag("ESCAPESTR", ESCAPESTR, escapestr.class);
		tag("SQLEXP", SQLEXP, sqlexp.class);
		// These tags keep fixed numeric types that makeTag hands to EventTag.EventTypeTag,
		// SearchTag.SearchTypeTag and Property.newProp in turn.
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
		// Four event names share the class EventManager, each with its own type.
		tag("DISABLEEVENT", 38, EventManager.class);
		tag("ENABLEEVENT", 39, EventManager.class);
		tag("DESTROYEVENT", 40, EventManager.class);
		tag("VERIFYEVENT", 98, EventManager.class);
		tag("SENDMAIL", 41, SendMail.class);
		tag("LOADPROP", 47, loadProp.class);
		tag("RESTOREPROP", 48, restoreProp.class);
		// ARGUMENT is registered with type 0 rather than -1, so getType treats it as a known tag.
		tag("ARGUMENT", 0, CArgument.class);
		// the seed tags, NAME.METHOD: the class name, with the package part before "seed" in front
		// where another package has the name (visitor's VisitorDataManager)
		tag("CURRENCY", SEED, com.zalralix.basic.seed.Currency.class);
		tag("DATEFORMAT", SEED, com.zalralix.basic.seed.DateFormat.class);
		tag("LISTOBJECT", SEED, com.zalralix.basic.seed.ListObject.class);
		tag("TEXTFORMAT", SEED, com.zalralix.basic.seed.TextFormat.class);
		tag("TRANSLATOR", SEED, com.zalralix.basic.seed.Translator.class);
		tag("VECTOR", SEED, com.zalralix.basic.seed.Vector.class);
		tag("COMMERCEDATAMANAGER", SEED, com.zalralix.commercedata.seed.CommerceDataManager.class);
		tag("DATAWRITEMANAGER", SEED, com.zalralix.commercedata.seed.DataWriteManager.class);
		tag("GENERATOR", SEED, com.zalralix.commercedata.seed.Generator.class);
		tag("REPORTMANAGER", SEED, com.zalralix.commercedata.seed.ReportManager.class);
		tag("CSMAC", SEED, com.zalralix.cscommerce.seed.CSMAC.class);
		tag("CSORDER", SEED, com.zalralix.cscommerce.seed.CSOrder.class);
		tag("CSRECEIPT", SEED, com.zalralix.cscommerce.seed.CSReceipt.class);
		tag("CSSTATEMENT", SEED, com.zalralix.cscommerce.seed.CSStatement.class);
		tag("ASSETSET", SEED, com.zalralix.gator.seed.AssetSet.class);
		tag("ATTRIBUTABLEASSETINSTANCE", SEED, com.zalralix.gator.seed.AttributableAssetInstance.class);
		tag("ATTRIBUTABLEASSETMANAGER", SEED, com.zalralix.gator.seed.AttributableAssetManager.class);
		tag("CART", SEED, com.zalralix.gator.seed.Cart.class);
		tag("CARTSET", SEED, com.zalralix.gator.seed.CartSet.class);
		tag("CATEGORIZEDASSETINSTANCE", SEED, com.zalralix.gator.seed.CategorizedAssetInstance.class);
		tag("GROUPABLEASSETINSTANCE", SEED, com.zalralix.gator.seed.GroupableAssetInstance.class);
		tag("GROUPABLEASSETMANAGER", SEED, com.zalralix.gator.seed.GroupableAssetManager.class);
		tag("HISTORYDATUMINSTANCE", SEED, com.zalralix.gator.seed.HistoryDatumInstance.class);
		tag("HISTORYDATUMMANAGER", SEED, com.zalralix.gator.seed.HistoryDatumManager.class);
		tag("NVOBJECT", SEED, com.zalralix.gator.seed.NVObject.class);
		tag("PARENTASSETMANAGER", SEED, com.zalralix.gator.seed.ParentAssetManager.class);
		tag("PAYMENTACCOUNT", SEED, com.zalralix.gator.seed.PaymentAccount.class);
		tag("PRESENTATIONELEMENT", SEED, com.zalralix.gator.seed.PresentationElement.class);
		tag("SEARCHSTATE", SEED, com.zalralix.gator.seed.SearchState.class);
		tag("SEARCHABLEASSETMANAGER", SEED, com.zalralix.gator.seed.SearchableAssetManager.class);
		tag("STRINGREPRESENTATION", SEED, com.zalralix.gator.seed.StringRepresentation.class);
		tag("TEMPBLOBS", SEED, com.zalralix.gator.seed.TempBlobs.class);
		tag("TEMPLATEASSETINSTANCE", SEED, com.zalralix.gator.seed.TemplateAssetInstance.class);
		tag("TEMPLATEASSETMANAGER", SEED, com.zalralix.gator.seed.TemplateAssetManager.class);
		tag("TEMPLATEFILTERS", SEED, com.zalralix.gator.seed.TemplateFilters.class);
		tag("TEMPLATEABLEASSETINSTANCE", SEED, com.zalralix.gator.seed.TemplateableAssetInstance.class);
		tag("TEMPLATEABLEASSETMANAGER", SEED, com.zalralix.gator.seed.TemplateableAssetManager.class);
		tag("VISITORDATAMANAGER", SEED, com.zalralix.gator.seed.VisitorDataManager.class);
		tag("OBJECTREGISTRY", SEED, com.zalralix.visitor.seed.ObjectRegistry.class);
		tag("RULEDEFINSTANCE", SEED, com.zalralix.visitor.seed.RuleDefInstance.class);
		tag("RULEMANAGER", SEED, com.zalralix.visitor.seed.RuleManager.class);
		tag("RULESETDEFINSTANCE", SEED, com.zalralix.visitor.seed.RuleSetDefInstance.class);
		tag("RULESETMAPINSTANCE", SEED, com.zalralix.visitor.seed.RulesetMapInstance.class);
		tag("SESSIONOBJECTS", SEED, com.zalralix.visitor.seed.SessionObjects.class);
		tag("SUBSTRINGINSTANCE", SEED, com.zalralix.visitor.seed.SubStringInstance.class);
		tag("VISITORATTRIBUTEVALUECONSTRAINT", SEED, com.zalralix.visitor.seed.VisitorAttributeValueConstraint.class);
		tag("VISITORVISITORDATAMANAGER", SEED, com.zalralix.visitor.seed.VisitorDataManager.class);
		tag("VISITORHISTORYATTRIBUTECRITERIA", SEED, com.zalralix.visitor.seed.VisitorHistoryAttributeCriteria.class);
		tag("VISITORHISTORYATTRIBUTEDEF", SEED, com.zalralix.visitor.seed.VisitorHistoryAttributeDef.class);
		tag("VISITORHISTORYATTRIBUTEFIELDDEF", SEED, com.zalralix.visitor.seed.VisitorHistoryAttributeFieldDef.class);
		tag("VISITORHISTORYATTRIBUTEVALUE", SEED, com.zalralix.visitor.seed.VisitorHistoryAttributeValue.class);
		tag("VISITORSCALARATTRIBUTEDEF", SEED, com.zalralix.visitor.seed.VisitorScalarAttributeDef.class);

		// HTML void elements; runMarkup writes no closing tag for an element whose name is in this
		// set.
		String[] empty = { "AREA", "BASE", "BR", "COL", "EMBED", "HR", "IMG", "INPUT", "LINK", "META", "PARAM",
				"SOURCE", "TRACK", "WBR" };
		for (int i = 0; i < empty.length; i++)
			noEndTag.add(empty[i]);
	}

	/**
	 * Not instantiable; all access goes through the static methods.
	 */
	private xmltags() {
	}

	/**
	 * @return the type of the tag, or -1 when the name is no template tag (ARGUMENT has type 0:
	 *         it belongs to the tag around it)
	 */
	static int getType(String name) {
		// For example, getType("Search") gives 31 and getType("TABLE") gives -1.
		Integer type = isCSTag(name);
		return type == null ? -1 : type.intValue();
	}

	/**
	 * @return the type of a template tag, or null for any other name
	 */
	static Integer isCSTag(String name) {
		// The name is upper-cased before seedName, so "cart.add" becomes "CART.ADD", seedName
		// reduces it to "CART", and the lookup yields SEED.
		return name == null ? null : types.get(seedName(name.toUpperCase()));
	}

	/**
	 * @return the registered name of a seed tag NAME.METHOD (NAME), else the name
	 */
	private static String seedName(String name) {
		// Only the first dot counts: "CART.A.B" reduces to "CART"; a name starting with a dot has
		// i = 0 and is kept whole.
		int i = name.indexOf('.');
		// The prefix is kept only when it is itself registered with type SEED: "FTCS.X" stays
		// whole since FTCS has type 100, and an unknown prefix gives null from types.get, which
		// equals nothing.
		return i > 0 && Integer.valueOf(SEED).equals(types.get(name.substring(0, i))) ? name.substring(0, i) : name;
	}

	/**
	 * @return the name when it is an HTML tag without closing tag, else null
	 */
	static String isBadTag(String name) {
		// Matched without regard to case but returned as given, so "br" gives "br"; null gives
		// null.
		return name != null && noEndTag.contains(name.toUpperCase()) ? name : null;
	}

	/**
	 * @return the name of the class implementing the tag, or null
	 */
	static String getClass(String name) {
		// The name is looked up as passed, without upper-casing, and a seed name NAME.METHOD maps
		// to the class of NAME, e.g. "CART.ADD" to Cart's class name.
		return name == null ? null : classes.get(seedName(name));
	}
}
