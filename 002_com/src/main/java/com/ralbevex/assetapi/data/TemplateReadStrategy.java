/*
 * Reads template assets. The basic strategy reads the asset's own columns; the attributes that
 * TemplateWriteStrategy writes elsewhere are read back from the loaded TemplateInstance in the same
 * shapes: element (one struct per element catalog entry, with its code as a url blob and the pages
 * whose root element it is as siteentry structs), acl and pagecriteria (of the first page),
 * Thumbnail, Mapping, applicablesubtypes, Composition (one struct per slot with its members),
 * Arguments (one struct per declared argument with its values) and Called (the elements called).
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.TemplateInstance;
import com.zalralix.xcelerate.common.ArgStruct;
import com.zalralix.xcelerate.common.CompositionValues;
import com.zalralix.xcelerate.common.MapValues;
import com.zalralix.xcelerate.common.ThumbnailValues;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Read strategy for template assets.
 */
final class TemplateReadStrategy extends AbstractSpecialAssetReadStrategy {

	/**
	 * The special attributes in the order they are filled. Each name except applicablesubtypes has
	 * its own branch below, so a name added here without a branch would fall into the final
	 * subtypes branch.
	 */
	private static final List<String> thisSpecialAttributes = Arrays.asList("element", "acl", "pagecriteria",
			"Thumbnail", "Mapping", "applicablesubtypes", "Composition", "Arguments", "Called");

	TemplateReadStrategy(ICS ics) {
		super(ics, "Template", thisSpecialAttributes);
	}

	@Override
	protected void retrieveSpecialAttributes(MutableAssetData data, IAsset asset, List<String> attributeNames)
			throws AssetAccessException {
		// Any other asset keeps only what the basic read put into data.
		if (!(asset instanceof TemplateInstance)) {
			return;
		}
		TemplateInstance template = (TemplateInstance) asset;
		// Read once and shared by the element, acl and pagecriteria branches.
		ISiteCatalogEntry[] pages = template.getSiteEntries();
		for (String name : thisSpecialAttributes) {
			AttributeDef def = _findAttributeDef("Template", _def.getAttributeDefs(), name);
			// A name is skipped when the type definition lacks it or when a name list is given
			// without it; a null list means every special attribute is read.
			if (null == def || (null != attributeNames && !attributeNames.contains(name))) {
				continue;
			}
			List<Object> values = new ArrayList<Object>();
			if ("element".equals(name)) {
				for (IElementCatalogEntry entry : template.getElementEntries()) {
					values.add(_element(def, entry, pages));
				}
			} else if ("acl".equals(name)) {
				// Only the first page is read, and a null or empty acl adds no value, so the
				// attribute is still written with an empty list.
				if (pages.length > 0 && null != pages[0].get("acl") && pages[0].get("acl").length() > 0) {
					values.add(pages[0].get("acl"));
				}
			} else if ("pagecriteria".equals(name)) {
				// The criteria come from the first page only; a page without page data leaves the
				// list empty.
				if (pages.length > 0 && null != pages[0].getPageData()) {
					values.addAll(pages[0].getPageData().getPageCriteria());
				}
			} else if ("Thumbnail".equals(name)) {
				ThumbnailValues thumbnails = template.getThumbnailValues();
				// With no thumbnail values the loop runs over an empty array, so thumbnails is
				// never dereferenced while null.
				for (String theme : null == thumbnails ? new String[0] : thumbnails.getThemes()) {
					FTVAL thumb = thumbnails.getFileData(theme);
					values.add(_struct(def, "theme", theme, "thumb", new BlobObjectImpl(thumbnails.getFileName(theme),
							null, null == thumb ? null : thumb.getBlob())));
				}
			} else if ("Mapping".equals(name)) {
				MapValues map = template.getMapValues();
				// The iterator stays null when there is no map, and the condition tests it for
				// null before calling hasNext.
				for (Iterator it = null == map ? null : map.getKeys(); null != it && it.hasNext();) {
					MapValues.SiteKey key = (MapValues.SiteKey) it.next();
					values.add(_struct(def, "key", key.getKey(), "siteid", String.valueOf(key.getSiteID()), "type",
							map.getType(key.getSiteID(), key.getKey()), "value", map.getValue(key.getSiteID(), key.getKey())));
				}
			} else if ("Composition".equals(name)) {
				values.addAll(_composition(def, template.getCompValues()));
			} else if ("Arguments".equals(name)) {
				values.addAll(_arguments(def, template.getArgs()));
			} else if ("Called".equals(name)) {
				// Each called element becomes its own single-valued item typed by a SINGLE copy of
				// the definition, in the same way _struct types its structs.
				AttributeDef single = def.copy();
				single.getProperties().setValueCount(AttributeDefProperties.ValueCount.SINGLE);
				for (String called : null == template.getCalledValues() ? new String[0]
						: template.getCalledValues().getAllCalled()) {
					values.add(new AttributeDataImpl(single, name, def.getType(), called));
				}
			} else if (null != template.getSubtypes()) {
				values.addAll(Arrays.asList(template.getSubtypes().getAllSubtypes()));
			}
			// Drops any value the basic read stored under this name before the special value is
			// added.
			data.removeAttributeData(name);
			data.addAttributeData(new AttributeDataImpl(def, name, def.getType(), values));
		}
	}

	/**
	 * The element struct of the entry: its fields, the cache and status values of its first page,
	 * and a siteentry struct per page whose root element it is.
	 */
	private AttributeData _element(AttributeDef def, IElementCatalogEntry entry, ISiteCatalogEntry[] pages)
			throws AssetAccessException {
		// A null code gives a blob with null bytes; otherwise the code string is encoded with the
		// platform default charset.
		String code = entry.getUrlFileData();
		AttributeData ret = _struct(def, "elementname", entry.getElementname(), "description", entry.getDescription(),
				"resdetails1", entry.getResDetails1(), "resdetails2", entry.getResDetails2(), "url",
				new BlobObjectImpl(entry.getUrlSpec(), AssetUtil.getDocBase(_ics, "ElementCatalog", false, null),
						null == code ? null : code.getBytes()));
		// The map built in _struct is mutable, so the fields put below become part of the same
		// struct.
		Map<String, AttributeData> fields = (Map<String, AttributeData>) ret.getData();
		AttributeDef siteentryDef = def.getProperties().getDataMap().get("siteentry");
		AttributeDef argsDef = siteentryDef.getProperties().getDataMap().get("defaultarguments");
		List<AttributeData> siteentries = new ArrayList<AttributeData>();
		for (ISiteCatalogEntry page : pages) {
			// Only pages whose root element is this element are attached to it.
			if (!entry.getElementname().equals(page.getRootelement())) {
				continue;
			}
			// The cache and status fields are copied from the first matching page only. If no page
			// matches, these fields are not added at all.
			if (siteentries.isEmpty()) {
				for (String name : new String[] {"cscacheinfo", "sscacheinfo", "csstatus"}) {
					AttributeDef field = def.getProperties().getDataMap().get(name);
					fields.put(name, new AttributeDataImpl(field, name, field.getType(), page.get(name)));
				}
			}
			List<AttributeData> args = new ArrayList<AttributeData>();
			if (null != page.getPageData()) {
				// Each default argument of the page becomes one name/value struct.
				for (Map.Entry<String, String> arg : page.getPageData().getDefaultArguments().entrySet()) {
					args.add(_struct(argsDef, "name", arg.getKey(), "value", arg.getValue()));
				}
			}
			AttributeData siteentry = _struct(siteentryDef, "pagename", page.getPagename());
			((Map<String, AttributeData>) siteentry.getData()).put("defaultarguments",
					new AttributeDataImpl(argsDef, "defaultarguments", argsDef.getType(), args));
			siteentries.add(siteentry);
		}
		// Always set, even as an empty list when no page uses this element.
		fields.put("siteentry", new AttributeDataImpl(siteentryDef, "siteentry", siteentryDef.getType(), siteentries));
		return ret;
	}

	/**
	 * One slot struct per slot of the composition, in the order the slots first appear, holding
	 * its members (template, theme, site, context, asset and template arguments).
	 */
	private static List<AttributeData> _composition(AttributeDef def, CompositionValues composition) {
		AttributeDef membersDef = def.getProperties().getDataMap().get("members");
		AttributeDef targsDef = membersDef.getProperties().getDataMap().get("targs");
		// The insertion order keeps slots in the order they first appear. For example, entries in
		// slots A, B, A give slot A with two members, then slot B with one.
		Map<String, List<AttributeData>> slots = new LinkedHashMap<String, List<AttributeData>>();
		for (CompositionValues.Entry entry : null == composition ? new ArrayList<CompositionValues.Entry>()
				: composition.getEntries()) {
			List<String> names = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			// The names and values lists are filled in step, so index i of each belongs to the
			// same argument.
			for (IArgument arg : null == entry.getArgs() ? new ArrayList<IArgument>() : entry.getArgs()) {
				names.add(arg.getName());
				values.add(arg.getValue());
			}
			// The asset id is parsed as a long, so a non-numeric id throws NumberFormatException.
			AssetId assetid = null == entry.getAssetid() ? null : new AssetIdImpl(entry.getAssettype(),
					Long.parseLong(entry.getAssetid()));
			if (!slots.containsKey(entry.getSlotname())) {
				slots.put(entry.getSlotname(), new ArrayList<AttributeData>());
			}
			// The targs field gets the map of a struct rather than a list, so _struct stores it as
			// a single value, while the names and values lists inside that struct become
			// multi-valued fields.
			slots.get(entry.getSlotname()).add(_struct(membersDef, "tname", entry.getTname(), "theme", entry.getTheme(),
					"site", entry.getSite(), "context", entry.getContext(), "assetid", assetid, "targs",
					_struct(targsDef, "name", names, "value", values).getData()));
		}
		List<AttributeData> ret = new ArrayList<AttributeData>();
		for (Map.Entry<String, List<AttributeData>> slot : slots.entrySet()) {
			AttributeData struct = _struct(def, "slot", slot.getKey());
			((Map<String, AttributeData>) struct.getData()).put("members",
					new AttributeDataImpl(membersDef, "members", membersDef.getType(), slot.getValue()));
			ret.add(struct);
		}
		return ret;
	}

	/** One struct per declared argument: its name, description and values (each value with its description). */
	private static List<AttributeData> _arguments(AttributeDef def, ArgStruct args) {
		AttributeDef valuesDef = def.getProperties().getDataMap().get("values");
		List<AttributeData> ret = new ArrayList<AttributeData>();
		for (String name : null == args ? new String[0] : args.getNames()) {
			List<AttributeData> values = new ArrayList<AttributeData>();
			// A null value-name array adds no values. Descriptions are read by the same index,
			// which assumes both arrays have the same length.
			String[] valueNames = args.getValueNames(name);
			for (int i = 0; null != valueNames && i < valueNames.length; i++) {
				values.add(_struct(valuesDef, "value", valueNames[i], "description", args.getValueDescriptions(name)[i]));
			}
			// The values field is put in afterwards because it holds a list of structs typed by
			// valuesDef, not a plain field value.
			AttributeData struct = _struct(def, "name", name, "description", args.getDescription(name));
			((Map<String, AttributeData>) struct.getData()).put("values",
					new AttributeDataImpl(valuesDef, "values", valuesDef.getType(), values));
			ret.add(struct);
		}
		return ret;
	}

	/**
	 * One struct value of the (multi-valued) definition, holding the named values (name, value,
	 * name, value...) as fields of the definition's field types; its getData gives the field map.
	 */
	private static AttributeData _struct(AttributeDef def, Object... namesAndValues) {
		Map<String, AttributeData> fields = new HashMap<String, AttributeData>();
		// The arguments must come in name/value pairs, since an odd count would read one index
		// past the end.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String name = (String) namesAndValues[i];
			AttributeDef field = def.getProperties().getDataMap().get(name);
			Object value = namesAndValues[i + 1];
			// A List value becomes a multi-valued field and anything else a single value. For
			// example, _struct(def, "slot", "main") yields a map with the single entry slot
			// holding "main".
			fields.put(name, value instanceof List ? new AttributeDataImpl(field, name, field.getType(), (List) value)
					: new AttributeDataImpl(field, name, field.getType(), value));
		}
		// The struct is one value of the definition, so it is typed with a copy whose value count
		// is set to SINGLE.
		AttributeDef single = def.copy();
		single.getProperties().setValueCount(AttributeDefProperties.ValueCount.SINGLE);
		// The cast selects the constructor that stores the field map as a single data value.
		return new AttributeDataImpl(single, def.getName(), def.getType(), (Object) fields);
	}
}
