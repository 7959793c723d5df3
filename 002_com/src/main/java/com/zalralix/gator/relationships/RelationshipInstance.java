/*
 * Implements a relationship asset, whose members come from a selection style that chooses among
 * manual recommendations, a ruleset or an SQL query, and which is rendered with a template and
 * limited to a set of recommendable asset types. Scalar settings live as short string codes in the
 * asset's attribute store through get/set, while sort specs, manual recommendations, recommendable
 * types and one ruleset map are held in fields. Each framework hook (copy, share, serialize,
 * gather and scatter) first calls the superclass and then handles those fields in a fixed order.
 * Member editing on the Manualrecs attribute is routed to manualRecs; every other attribute goes
 * to the superclass.
 */
package com.zalralix.gator.relationships;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.VisitorAssetInstance;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.gator.interfaces.IRelationshipInstance;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.site.Publication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class RelationshipInstance extends VisitorAssetInstance implements IRelationshipInstance {

	private static final long serialVersionUID = -7490560020733786240L;
	/**
	 * These fields hold the state not kept in the attribute store; serializeMe/deSerializeMe,
	 * gather/scatter and copy/share each handle them explicitly, so a new field needs handling in
	 * all of them.
	 */
	protected SortSpecsC sortSpecs = new SortSpecsC();
	protected ManualRecsC manualRecs = new ManualRecsC();
	protected RecTypes recTypes = new RecTypes();
	protected RulesetMap mapData = new RulesetMap();

	public RelationshipInstance(ICS ics, String typeName) {
		this(ics, typeName, null);
	}

	/**
	 * Every scalar attribute starts as an empty string, so on a new instance getSelectionStyle
	 * reads 1 and getMaptype reads 0.
	 */
	public RelationshipInstance(ICS ics, String typeName, Long id) {
		super(ics, typeName, id);
		set(Schema.TEMPLATEID, "");
		set(Schema.SelectionStyle, "");
		initializeRuleset(Schema.SelectionRuleset);
		set(Schema.SelectionQuery, "");
		set(Schema.ElementAsset, "");
		set(Schema.Overrideable, "");
		set(Schema.MapStyle, "");
	}

	/**
	 * The schema argument is ignored: one ruleset map serves both the base class's ruleset
	 * handling and the selection-ruleset accessors below.
	 */
	@Override
	protected RulesetMap getRulesetMap(String rulesetSchema) {
		return mapData;
	}

	@Override
	protected void setRulesetMap(String rulesetSchema, RulesetMap data) {
		mapData = data;
	}

	@Override
	public RulesetMap getSelectionRulesetMap() {
		return mapData;
	}

	@Override
	public void setSelectionRulesetMap(RulesetMap data) {
		mapData = data;
	}

	public void clearSelectionRulesetMap() {
		// Clears the keys in place, so any holder of the same RulesetMap object sees it emptied.
		mapData.clearKeys();
	}

	@Override
	public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate replicate) throws AssetException {
		super.copyFixAssetData(ics, src, replicate);

		// src must be a RelationshipInstance or this cast throws ClassCastException. Each held
		// component copies from its counterpart, and the template id is passed through mapAssetID
		// under the Template type before being stored.
		RelationshipInstance ri = (RelationshipInstance) src;
		copyFixRuleset(ics, Schema.SelectionRuleset, ri, replicate);

		sortSpecs.copyFixData(ics, ri.sortSpecs, replicate);
		manualRecs.copyFixData(ics, ri.manualRecs, replicate);
		recTypes.copyFixData(ics, ri.recTypes, replicate);
		setRenderTemplate(mapAssetID("Template", ri.getRenderTemplate(), replicate));
	}

	@Override
	public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException {
		// Only the superclass result is returned; the component share calls and checkAssetRef run
		// for their side effects.
		boolean rval = super.shareFixAssetData(ics, replicate);
		shareFixRuleset(ics, Schema.SelectionRuleset, replicate);

		sortSpecs.shareFixData(ics, replicate);
		manualRecs.shareFixData(ics, replicate);
		recTypes.shareFixData(ics, replicate);

		checkAssetRef(ics, "Template", getRenderTemplate(), replicate);

		return rval;
	}

	public void setRecTypes(RecTypes rt) {
		recTypes = rt;
	}

	public RecTypes getRecTypes() {
		return recTypes;
	}

	@Override
	public void serializeMe(ObjectOutputStream x) throws IOException {
		// The write order here is the read order in deSerializeMe and the two must stay in step:
		// super data, ruleset, marker, sort specs, marker, manual recs, then rec types.
		super.serializeMe(x);
		serializeRuleset(Schema.SelectionRuleset, x);

		// Sort specs and manual recs are each preceded by a marker object

		x.writeObject(new Boolean(true));
		sortSpecs.writeObject(x);
		x.writeObject(new Boolean(true));
		manualRecs.writeObject(x);
		recTypes.writeObject(x);
	}

	@Override
	public void deSerializeMe(ObjectInputStream x) throws Exception {
		super.deSerializeMe(x);
		deserializeRuleset(Schema.SelectionRuleset, x);

		// Either a whole SortSpecs object or a marker followed by the data
		Object o = x.readObject();

		// Read into sortSpecs...

		if (o instanceof SortSpecs) {
			// The Boolean marker written by serializeMe fails the instanceof test, so the else
			// branch reads the sort specs from the data that follows it; manual recs are told
			// apart the same way.
			sortSpecs = new SortSpecsC((SortSpecs) o);
		} else {
			sortSpecs = new SortSpecsC(x);
		}

		// Read into manualRecs...

		o = x.readObject();
		if (o instanceof ManualRecs) {
			manualRecs = new ManualRecsC((ManualRecs) o);
		} else {
			manualRecs = new ManualRecsC(x);
		}

		// Fall back to empty types if they cannot be read
		try {
			// Any exception while reading the types, including a stream that ends after the manual
			// recs, leaves an empty RecTypes instead of failing the whole read.
			recTypes = new RecTypes(x);
		} catch (Exception e)
		{
			recTypes = new RecTypes();
		}
	}

	@Override
	public void gather(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs) {
		super.gather(ics, sPrefix, excludeFlag, attrs);
		// Component lists are looked up in ICS under sPrefix + ":" + postfix, e.g. prefix "rel"
		// gives "rel:Sortorder"; scatter registers them under the same names.
		String fullPrefix = sPrefix + ":";

		recTypes.gather(ics, fullPrefix, excludeFlag, attrs);

		if (isAttrEnabled(attrs, excludeFlag, Schema.SortspecsPostfix)) {
			IList l = ics.GetList(fullPrefix + Schema.SortspecsPostfix);
			// The specs are replaced before the list is checked, so an enabled attribute with no
			// registered list leaves empty sort specs; a NoSuchFieldException from readList is
			// swallowed.
			sortSpecs = new SortSpecsC();
			if (l != null) {
				try {
					sortSpecs.readList(l);
				} catch (NoSuchFieldException e) {
				}
			}
		}

		if (isAttrEnabled(attrs, excludeFlag, Schema.ManualrecsPostfix)) {
			IList l = ics.GetList(fullPrefix + Schema.ManualrecsPostfix);
			// Same rule as for sort specs: enabled but missing means the manual recommendations
			// end up empty.
			manualRecs = new ManualRecsC();
			if (l != null) {
				try {
					manualRecs.readList(l);
				} catch (NoSuchFieldException e) {
				}
			}
		}

		gatherRuleset(ics, Schema.SelectionRuleset, fullPrefix, excludeFlag, attrs);
	}

	@Override
	public void scatter(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs) {
		super.scatter(ics, sPrefix, excludeFlag, attrs);
		String fullPrefix = sPrefix + ":";

		recTypes.scatter(ics, fullPrefix, excludeFlag, attrs);

		if (isAttrEnabled(attrs, excludeFlag, Schema.SortspecsPostfix)) {
			ics.RegisterList(fullPrefix + Schema.SortspecsPostfix, sortSpecs.getList());
		}

		if (isAttrEnabled(attrs, excludeFlag, Schema.ManualrecsPostfix)) {
			ics.RegisterList(fullPrefix + Schema.ManualrecsPostfix, manualRecs.getList());
		}

		scatterRuleset(ics, Schema.SelectionRuleset, fullPrefix, excludeFlag, attrs);
	}

	@Override
	public boolean canTakeAction(ICS ics, String action, String fieldName, String memberid, String replacingMember) {
		// Only the Manualrecs field gets custom checks; an action other than remove, moveto,
		// change or add on it falls through to the superclass at the end.
		if (!fieldName.equals(Schema.ManualrecsPostfix)) {
			return super.canTakeAction(ics, action, fieldName, memberid, replacingMember);
		} else {
			if (action.equals("remove")) {
				// Every Manualrecs action is refused while nonEmptyBuckets is true; remove and
				// change then only need memberid to be present.
				if (manualRecs.nonEmptyBuckets()) {
					return false;
				} else {
					return manualRecs.checkPresent(null, memberid);
				}
			} else if (action.equals("moveto")) {
				// only manually selected ("H") relationships can be reordered
				if (getSelectionStyle() != 1) {
					return false;
				}
				if (manualRecs.nonEmptyBuckets()) {
					return false;
				} else {
					if (!manualRecs.checkPresent(null, memberid)) {
						return false;
					}
					// With no replacingMember the move only needs memberid present; otherwise both
					// members must be present and canMove must agree.
					if (replacingMember == null) {
						return true;
					} else {
						if (!manualRecs.checkPresent(null, replacingMember)) {
							return false;
						} else {
							return manualRecs.canMove(null, memberid, replacingMember);
						}
					}
				}
			} else if (action.equals("change")) {
				if (manualRecs.nonEmptyBuckets()) {
					return false;
				} else {
					return manualRecs.checkPresent(null, memberid);
				}
			} else if (action.equals("add")) {
				if (manualRecs.nonEmptyBuckets()) {
					return false;
				} else {
					return true;
				}
			}
		}
		return super.canTakeAction(ics, action, fieldName, memberid, replacingMember);
	}

	@Override
	public IList legalChildTypes(ICS ics, String attributename, String pubid) throws AssetException {
		if (attributename.equals(Schema.ManualrecsPostfix)) {
			// In all-types mode the legal types are every AssetType child of the publication,
			// ordered by assettype; null is returned when the publication cannot be loaded or has
			// no such list.
			if (isAll()) {
				Publication x = Publication.Load(ics, new Long(pubid), null, false);
				if (x != null) {
					IList rval = x.Children(ics, "AssetType", null, null, null, "AssetType.assettype");
					if (rval != null) {
						return rval;
					}
				}
				return null;
			} else {
				IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);

				String assettypes[] = getAllAssetTypes();

				// The Hashtable drops duplicates, e.g. two group types with the same parent add
				// that parent once; its enumeration order, not the stored type order, sets the row
				// order of the result.
				Hashtable myHash = new Hashtable();
				for (int i = 0; i < assettypes.length; i++) {
					// Add the type of the asset
					String assetType = assettypes[i];
					myHash.put(assetType, assetType);

					// Take care of the group case: add the type of the parent.
					if (getMaptype() == 0) {
						// Map type 0 means the "C" or unset map style, under which a groupable
						// manager's parent type is also legal.
						IAssetManager am = atm.locateAssetManager(assetType);
						if (am != null && am instanceof IGroupableAssetManager) {
							String parentType = ((IGroupableAssetManager) am).getParentType();
							myHash.put(parentType, parentType);
						}
					}
				}

				SingleStringList ssl = new SingleStringList(myHash.size(), "assettype");

				int i = 0;
				for (Enumeration elements = myHash.elements(); elements.hasMoreElements(); i++) {
					ssl.setRow(i, (String) elements.nextElement());
				}

				return ssl;
			}
		} else {
			return super.legalChildTypes(ics, attributename, pubid);
		}
	}

	/*
	 * Attribute settings
	 */

	@Override
	public int getMaptype() {
		String x = get(Schema.MapStyle);
		// Null, empty and "C" read as 0 and every other code as 1, so the "U" that setMaptype
		// writes for an out-of-range value reads back as 1.
		if (x == null || x.length() == 0 || x.equals("C"))
			return 0;
		else
			return 1;
	}

	@Override
	public void setMaptype(int value) {
		String x;
		switch (value) {
		case 0:
			x = "C";
			break;
		case 1:
			x = "N";
			break;
		default:
			x = "U";
			break;
		}
		set(Schema.MapStyle, x);
	}

	@Override
	public int getOverrideable() {
		String x = get(Schema.Overrideable);
		// Null and "T" read as 0 and everything else as 1; setOverrideable(0) writes "T" and
		// round-trips, while "F" and "U" both read back as 1.
		if (x == null)
			return 0;
		else if (x.equals("T"))
			return 0;
		else
			return 1;
	}

	@Override
	public void setOverrideable(int value) {
		String x;
		switch (value) {
		case 0:
			x = "T";
			break; // True
		case 1:
			x = "F";
			break; // False
		default:
			x = "U";
			break; // Unknown
		}
		set(Schema.Overrideable, x);
	}

	@Override
	public int getSelectionStyle() {
		String x = get(Schema.SelectionStyle);
		// Null or "F" gives 2, "R" gives 0, and anything else gives 1, so the constructor's empty
		// string and the "U" written for unknown values both read as 1, the "H" style.
		if (x == null)
			return 2;

		if (x.compareTo("F") == 0)
			return 2;

		if (x.compareTo("R") == 0)
			return 0;

		return 1;
	}

	@Override
	public void setSelectionStyle(int method) {
		String x;
		switch (method) {
		case 0:
			x = "R";
			break;
		case 1:
			x = "H";
			break;
		case 2:
			x = "F";
			break;
		default:
			x = "U";
			break;
		}
		set(Schema.SelectionStyle, x);
	}

	@Override
	public IList getSortOrder() {
		return sortSpecs.getList();
	}

	@Override
	public void setSortOrder(IList sortCriteria) throws NoSuchFieldException {
		sortSpecs.readList(sortCriteria);
	}

	@Override
	public void getSelectionRuleset(ICS ics, String varName) {
		getRuleset(ics, Schema.SelectionRuleset, varName);
	}

	@Override
	public void setSelectionRuleset(ICS ics, String varName) {
		setRuleset(ics, Schema.SelectionRuleset, varName);
	}

	@Override
	public void setSQLQueryString(String queryString) {
		set(Schema.SelectionQuery, queryString);
	}

	@Override
	public String getSQLQueryString() {
		return get(Schema.SelectionQuery);
	}

	@Override
	public void setElementAsset(String elementID) {
		set(Schema.ElementAsset, elementID);
	}

	@Override
	public String getElementAsset() {
		return get(Schema.ElementAsset);
	}

	@Override
	public IList getManualRecommendations() {
		return manualRecs.getList();
	}

	public void setManualRecommendations(IList list) throws NoSuchFieldException {
		manualRecs.readList(list);
	}

	@Override
	public void clearManualRecommendations() {
		manualRecs.clear();
	}

	@Override
	public IList sortManualRecommendations(String bucket) {
		return manualRecs.getSortedBucket(bucket);
	}

	@Override
	public void addManualRecommendation(String assetType, String assetID, double confidence, String bucket) {
		manualRecs.add(assetType, assetID, confidence, bucket);
	}

	@Override
	public void deleteManualRecommendation(String assetType, String assetID, String bucket) {
		manualRecs.delete(assetType, assetID, bucket);
	}

	@Override
	public void setRenderTemplate(String templateID) {
		set(Schema.TEMPLATEID, templateID);
	}

	@Override
	public String getRenderTemplate() {
		return get(Schema.TEMPLATEID);
	}

	@Override
	public void changeRef(ICS ics, String attributename, IList list) throws NoSuchFieldException {
		// These four member-editing hooks act on manualRecs only when the attribute is Manualrecs
		// and otherwise defer to the superclass.
		if (attributename.equals(Schema.ManualrecsPostfix))
			manualRecs.replace(list);
		else
			super.changeRef(ics, attributename, list);
	}

	@Override
	public void addMembers(ICS ics, String attributename, IList list) throws NoSuchFieldException {
		if (attributename.equals(Schema.ManualrecsPostfix))
			manualRecs.add(list);
		else
			super.addMembers(ics, attributename, list);
	}

	@Override
	public void removeMembers(ICS ics, String attributename, IList list) throws NoSuchFieldException {
		if (attributename.equals(Schema.ManualrecsPostfix))
			manualRecs.remove(list);
		else
			super.removeMembers(ics, attributename, list);
	}

	@Override
	public void reorder(ICS ics, String attributename, IList list) throws NoSuchFieldException {
		if (attributename.equals(Schema.ManualrecsPostfix))
			manualRecs.reorder(list);
		else
			super.reorder(ics, attributename, list);
	}

	@Override
	public String[] getAllAssetTypes() {
		return recTypes.getAllAssetTypes();
	}

	@Override
	public void addAssetType(String assetType) {
		recTypes.addAssetType(assetType);
	}

	@Override
	public void deleteAssetType(String assetType) {
		recTypes.deleteAssetType(assetType);
	}

	@Override
	public void clearAssetTypes() {
		recTypes.clearAssetTypes();
	}

	@Override
	public void setAll() {
		recTypes.setAll();
	}

	@Override
	public boolean isAll() {
		return recTypes.isAll();
	}

	@Override
	public boolean hasType(String type) {
		return recTypes.hasType(type);
	}
}
