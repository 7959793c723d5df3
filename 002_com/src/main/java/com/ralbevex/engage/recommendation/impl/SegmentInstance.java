/*
 * Keeps a segment's rule definition as an XML string in one asset attribute and converts it to and
 * from live objects. Every read parses that string with a shared XStream instance and checks its
 * structure before use. populateNestedSegments and populateSegmentCriteria resolve the object ids
 * in the XML into segments and attribute and group definitions. The two populate…InXML methods go
 * the other way: each rebuilds one list in a freshly parsed copy from the cached objects and
 * writes the whole XML back. The cached lists fill lazily or through setSegmentXML, and they are
 * not refreshed when the attribute is set by any other path.
 */
package com.ralbevex.engage.recommendation.impl;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.engage.EngageEngineFactory;
import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.IEngageEngine;
import com.ralbevex.engage.data.ComparisonOperationEnum;
import com.ralbevex.engage.data.IAttributeDef;
import com.ralbevex.engage.data.IHistoryAttributeDef;
import com.ralbevex.engage.data.IHistoryAttributeDefManager;
import com.ralbevex.engage.data.IHistoryGroupDef;
import com.ralbevex.engage.data.IHistoryGroupDefManager;
import com.ralbevex.engage.data.IScalarAttributeDef;
import com.ralbevex.engage.data.IScalarAttributeDefManager;
import com.ralbevex.engage.impl.EngageAssetInstance;
import com.ralbevex.engage.recommendation.HistoryAggregation;
import com.ralbevex.engage.recommendation.HistoryAggregationCriteria;
import com.ralbevex.engage.recommendation.HistoryAggregationFilter;
import com.ralbevex.engage.recommendation.HistoryAggregationOperationEnum;
import com.ralbevex.engage.recommendation.ISegment;
import com.ralbevex.engage.recommendation.LogicalOperatorEnum;
import com.ralbevex.engage.recommendation.SegmentCriteria;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ralbevex.util.XStreamUtil;

public class SegmentInstance extends EngageAssetInstance implements
		ISegment
{
	/**
	 * Name of the asset attribute that holds the serialized SegmentXML; every get and set of the
	 * rule XML goes through it.
	 */
	public final static String SEGMENTRULEXML = "urlrulexml";

	/**
	 * Caches built from the stored XML; null means not loaded yet, so the getters below build them
	 * on first use.
	 */
	private List<ISegment> nestedSegments;
	private List<SegmentCriteria> segmentCriterias;
	/**
	 * Resolves nested segment ids into ISegment objects in one batch call.
	 */
	private SegmentManager manager;
	private ICS cs;
	/**
	 * Created once when the class loads and shared by all instances for both parsing and writing.
	 */
	private static XStream xstream = _newSegmentXstream();

	/**
	 * allowTypes limits which classes XStream will create while reading, so XML naming any other
	 * type is refused. allowTypeHierarchy(Number) admits every Number subclass for criteria
	 * values. processAnnotations registers the element names declared on each XML class, so the
	 * same names are used for writing and reading.
	 */
	private static XStream _newSegmentXstream()
	{
		XStream configured = XStreamUtil.getInstance();
		configured.allowTypes(new Class[]{
				SegmentXML.class,
				SegmentXMLRef.class,
				SegmentCriteriaXML.class,
				ScalarAttributeXMLRef.class,
				HistoryAggregationXML.class,
				HistoryAggregationFilterXML.class,
				HistoryAggregationCriteriaXML.class,
				HistoryAttributeXMLRef.class,
				HistoryGroupXMLRef.class,
				LogicalOperatorEnum.class,
				ComparisonOperationEnum.class,
				HistoryAggregationOperationEnum.class,
				String.class,
				Boolean.class,
				Date.class
		});
		configured.allowTypeHierarchy(Number.class);
		configured.processAnnotations(SegmentXML.class);
		configured.processAnnotations(SegmentXMLRef.class);
		configured.processAnnotations(SegmentCriteriaXML.class);
		configured.processAnnotations(ScalarAttributeXMLRef.class);
		configured.processAnnotations(HistoryAggregationXML.class);
		configured.processAnnotations(HistoryAggregationFilterXML.class);
		configured.processAnnotations(HistoryAggregationCriteriaXML.class);
		configured.processAnnotations(HistoryAttributeXMLRef.class);
		configured.processAnnotations(HistoryGroupXMLRef.class);
		return configured;
	}

	/**
	 * Every parse path passes through here, so callers only ever receive XML that passed the
	 * checks below.
	 */
	private static SegmentXML _fromXmlInternal(final String segXML)
	{
		SegmentXML parsed = (SegmentXML) xstream.fromXML(segXML);
		_validateSegmentXmlStructure(parsed);
		return parsed;
	}

	/**
	 * Rejects with IllegalArgumentException any structure the conversion code would otherwise
	 * dereference blindly: a missing operator, null lists or null entries, or missing object ids.
	 */
	private static void _validateSegmentXmlStructure(final SegmentXML segmentXML)
	{
		if (segmentXML == null) {
			throw new IllegalArgumentException("Segment XML cannot be null");
		}
		if (segmentXML.getLogicalOperation() == null) {
			throw new IllegalArgumentException("Segment logical operation is required");
		}
		List<SegmentXMLRef> nested = segmentXML.getNestedSegments();
		List<SegmentCriteriaXML> criteria = segmentXML.getSegmentCriteriaXMLs();
		if (nested == null || criteria == null) {
			throw new IllegalArgumentException("Segment XML lists cannot be null");
		}
		// Each list may hold at most 500 entries; 500 nested refs pass, while 501 throw.
		if (nested.size() > 500 || criteria.size() > 500) {
			throw new IllegalArgumentException("Segment XML exceeds maximum allowed size");
		}
		for (SegmentXMLRef ref : nested) {
			if (ref == null || ref.getObjectId() == null) {
				throw new IllegalArgumentException("Segment nested reference is invalid");
			}
		}
		for (SegmentCriteriaXML criteriaXML : criteria) {
			if (criteriaXML == null || criteriaXML.getComparisonOperation() == null) {
				throw new IllegalArgumentException("Segment criteria is invalid");
			}
			ScalarAttributeXMLRef scalarRef = criteriaXML.getScalarAttributeRef();
			HistoryAggregationXML historyAggregationXML = criteriaXML.getHistoryAggregationXML();
			boolean hasScalar = scalarRef != null;
			boolean hasHistory = historyAggregationXML != null;
			// A criterion must name exactly one source. Both refs null, or both set, fails here,
			// which is what lets later code take the history branch whenever the scalar ref is
			// null.
			if (hasScalar == hasHistory) {
				throw new IllegalArgumentException("Segment criteria must contain exactly one criteria type");
			}
			if (hasScalar && scalarRef.getObjectId() == null) {
				throw new IllegalArgumentException("Scalar attribute reference is invalid");
			}
			if (hasHistory) {
				if (historyAggregationXML.getAggregationOperator() == null ||
						historyAggregationXML.getHistoryAttributeRef() == null ||
						historyAggregationXML.getHistoryGroupRef() == null ||
						historyAggregationXML.getHistoryAttributeRef().getObjectId() == null ||
						historyAggregationXML.getHistoryGroupRef().getObjectId() == null) {
					throw new IllegalArgumentException("History aggregation criteria is invalid");
				}
				HistoryAggregationFilterXML filterXML = historyAggregationXML.getHistoryAggregationFilterXML();
				if (filterXML == null || filterXML.getAggregationCriteriaXMLs() == null) {
					throw new IllegalArgumentException("History aggregation filter is invalid");
				}
				for (HistoryAggregationCriteriaXML aggregationCriteriaXML : filterXML.getAggregationCriteriaXMLs()) {
					if (aggregationCriteriaXML == null ||
							aggregationCriteriaXML.getComparisonOperator() == null ||
							aggregationCriteriaXML.getHistoryAttributeRef() == null ||
							aggregationCriteriaXML.getHistoryAttributeRef().getObjectId() == null) {
						throw new IllegalArgumentException("History aggregation criterion is invalid");
					}
				}
			}
			// Only String, Number, Boolean and Date values, or null, are accepted as criterion
			// values.
			Object value = criteriaXML.getValue();
			if (value != null &&
					!(value instanceof String) &&
					!(value instanceof Number) &&
					!(value instanceof Boolean) &&
					!(value instanceof Date)) {
				throw new IllegalArgumentException("Unsupported Segment criteria value type: " + value.getClass().getName());
			}
		}
	}

	public SegmentInstance(final ICS cs, String typeName, SegmentManager manager)
	{
		super(cs, typeName);
		this.cs = cs;
		this.manager = manager;
	}

	@Override
	public Long getObjectId()
	{
		// Delegates to the inherited GetObjectId.
		return GetObjectId();
	}

	/**
	 * Collects the nested ids in XML order, duplicates included, and resolves them with a single
	 * manager.readByIds call. An empty reference list yields an empty id list.
	 */
	List<ISegment> populateNestedSegments() throws EngageException
	{
		List<Long> uniqueIds = new ArrayList<Long>();
		SegmentXML segXML = getSegmentXMLObj();
		List<SegmentXMLRef> segXMLRefs = segXML.getNestedSegments();

		if (segXMLRefs != null)
		{

			for (SegmentXMLRef segXMLRef : segXMLRefs)
			{
				uniqueIds.add(segXMLRef.getObjectId());
			}
		}
		return manager.readByIds(uniqueIds);
	}

	/**
	 * Works in two passes. The first pass gathers every scalar, history attribute and history
	 * group id, including the attribute ids of inner filter criteria. After one batch read per
	 * kind, the second pass rebuilds each criterion from maps keyed by object id. For example, two
	 * criteria using history attribute 7 add 7 twice to historyIds, and both later resolve to the
	 * same map entry.
	 */
	List<SegmentCriteria> populateSegmentCriteria() throws EngageException
	{
		List<SegmentCriteria> rv = new ArrayList<SegmentCriteria>();
		SegmentXML segXML = getSegmentXMLObj();

		List<SegmentCriteriaXML> cRefs = segXML.getSegmentCriteriaXMLs();

		if (cRefs == null)
		{
			return rv;
		}

		List<Long> scalarIds = new ArrayList<Long>();
		List<Long> historyIds = new ArrayList<Long>();
		List<Long> historyGrpIds = new ArrayList<Long>();

		// A fresh engine and fresh managers are fetched from cs on every call; nothing here is
		// cached.
		IEngageEngine engine = new EngageEngineFactory().getEngine(cs);
		IScalarAttributeDefManager sManager = engine.getScalarAttributeDefManager("");
		IHistoryAttributeDefManager hManager = engine.getHistoryAttributeDefManager("");
		IHistoryGroupDefManager hgManager = engine.getHistoryGroupDefManager("");
		for (SegmentCriteriaXML cRef : cRefs)
		{
			ScalarAttributeXMLRef scalarAttrRef = cRef.getScalarAttributeRef();
			if (scalarAttrRef != null)
			{
				scalarIds.add(scalarAttrRef.getObjectId());
			}
			else
			{
				HistoryAggregationXML hisAggrXML = cRef.getHistoryAggregationXML();
				HistoryAttributeXMLRef hisAttrRef = hisAggrXML.getHistoryAttributeRef();
				if (hisAttrRef != null)
				{
					historyIds.add(hisAttrRef.getObjectId());
				}

				HistoryAggregationFilterXML hisAggFilXML = hisAggrXML.getHistoryAggregationFilterXML();
				List<HistoryAggregationCriteriaXML> hisAggrCriXMLs = hisAggFilXML
						.getAggregationCriteriaXMLs();
				// Inner criteria ids go into the same historyIds list as the outer aggregation
				// attribute, so a single read covers both.
				for (HistoryAggregationCriteriaXML hisAggrCriXML : hisAggrCriXMLs)
				{
					HistoryAttributeXMLRef hisAttrRefInner = hisAggrCriXML.getHistoryAttributeRef();
					historyIds.add(hisAttrRefInner.getObjectId());
				}
				HistoryGroupXMLRef hisGrpRef = hisAggrXML.getHistoryGroupRef();
				if (hisGrpRef != null)
				{
					historyGrpIds.add(hisGrpRef.getObjectId());
				}
			}
		}

		List<IAttributeDef> sAttrDefs = sManager.readByIds(scalarIds);
		List<IAttributeDef> hAttrDefs = hManager.readByIds(historyIds);
		List<IHistoryGroupDef> hGrpDefs = hgManager.readByIds(historyGrpIds);

		// Keying by object id collapses duplicate ids and drops any id that readByIds did not
		// return; such a missing id later resolves to null.
		Map<Long, IAttributeDef> sAttrDefMap = new HashMap<Long, IAttributeDef>();
		Map<Long, IAttributeDef> hAttrDefMap = new HashMap<Long, IAttributeDef>();
		Map<Long, IHistoryGroupDef> hGrpDefMap = new HashMap<Long, IHistoryGroupDef>();

		for (IAttributeDef sAttrDef : sAttrDefs)
		{
			sAttrDefMap.put(sAttrDef.getObjectId(), sAttrDef);
		}

		for (IAttributeDef hAttrDef : hAttrDefs)
		{
			hAttrDefMap.put(hAttrDef.getObjectId(), hAttrDef);
		}

		for (IHistoryGroupDef hGrpDef : hGrpDefs)
		{
			hGrpDefMap.put(hGrpDef.getObjectId(), hGrpDef);
		}

		for (SegmentCriteriaXML cRef : cRefs)
		{
			ScalarAttributeXMLRef scalarAttrRef = cRef.getScalarAttributeRef();
			IScalarAttributeDef scalarAttrDef = null;
			HistoryAggregation hisAggr = null;
			if (scalarAttrRef != null)
			{
				// If the scalar definition was not returned, scalarAttrDef stays null, and the
				// criterion is added through the history constructor with a null aggregation.
				scalarAttrDef = (IScalarAttributeDef) sAttrDefMap.get(scalarAttrRef.getObjectId());
			}
			else
			{
				HistoryAggregationXML hisAggXML = cRef.getHistoryAggregationXML();
				if (hisAggXML != null)
				{
					HistoryAttributeXMLRef hisAttrRef = hisAggXML.getHistoryAttributeRef();
					IHistoryAttributeDef hisAttrDef = null;
					if (hisAttrRef != null)
					{
						hisAttrDef = (IHistoryAttributeDef) hAttrDefMap.get(hisAttrRef.getObjectId());
					}
					HistoryAggregationFilterXML histAggrFilXML = hisAggXML
							.getHistoryAggregationFilterXML();
					// The filter is always created, so an aggregation without filter XML still
					// gets a filter with empty criteria and unset times.
					HistoryAggregationFilter aggrFil = new HistoryAggregationFilter();
					List<HistoryAggregationCriteria> aggrCrit = aggrFil.getAggregationCriteria();
					if (histAggrFilXML != null)
					{
						List<HistoryAggregationCriteriaXML> aggrCritXMLs = histAggrFilXML
								.getAggregationCriteriaXMLs();

						aggrFil.setStartTime(histAggrFilXML.getStartTime());
						aggrFil.setEndTime(histAggrFilXML.getEndTime());

						IHistoryAttributeDef histAttrInner = null;
						for (HistoryAggregationCriteriaXML aggrCritXML : aggrCritXMLs)
						{
							HistoryAttributeXMLRef historyAttributeRefInner = aggrCritXML
									.getHistoryAttributeRef();
							histAttrInner = (IHistoryAttributeDef) hAttrDefMap.get(historyAttributeRefInner
									.getObjectId());

							aggrCrit.add(new HistoryAggregationCriteria(aggrCritXML
									.getComparisonOperator(), histAttrInner, aggrCritXML.getValue()));
						}
					}
					// The group ref needs no null check because validation has already guaranteed
					// a group ref with an object id.
					IHistoryGroupDef hisGrp = hGrpDefMap.get(hisAggXML.getHistoryGroupRef()
							.getObjectId());
					hisAggr = new HistoryAggregation(hisAttrDef, hisGrp, aggrFil, hisAggXML
							.getAggregationOperator());
				}
			}
			// Which SegmentCriteria constructor is used depends only on whether a scalar
			// definition was resolved.
			if (scalarAttrDef != null)
			{
				rv.add(new SegmentCriteria(scalarAttrDef, cRef.getComparisonOperation(), cRef.getValue()));
			}
			else
			{
				rv.add(new SegmentCriteria(hisAggr, cRef.getComparisonOperation(), cRef.getValue()));
			}
		}

		return rv;
	}

	/**
	 * Parses a fresh copy of the stored XML, swaps its nested refs for the ids of the current
	 * nested segments and stores the result. If the cache is empty, getNestedSegments first loads
	 * it from the same stored XML, which is why the parse comes first.
	 */
	SegmentXML populateSegmentsInXML() throws EngageException
	{
		SegmentXML rv = getSegmentXMLObj();
		List<SegmentXMLRef> segXMLRefs = rv.getNestedSegments();
		// Clearing affects only this freshly parsed copy, not the cache or the stored attribute,
		// until the set below.
		segXMLRefs.clear();

		List<ISegment> segments = getNestedSegments();
		for (ISegment segment : segments)
		{
			segXMLRefs.add(new SegmentXMLRef(segment.getObjectId()));
		}
		set(SEGMENTRULEXML, toXML(rv));
		return rv;
	}

	/**
	 * Mirrors populateSegmentsInXML for criteria: it reparses the stored XML, replaces its
	 * criteria list with one built from the cached SegmentCriteria objects and stores the result.
	 */
	SegmentXML populateCriteriaInXML() throws EngageException
	{
		SegmentXML rv = getSegmentXMLObj();

		List<SegmentCriteria> scriteria = getSegmentCriteria();
		List<SegmentCriteriaXML> segCritXMLs = rv.getSegmentCriteriaXMLs();
		segCritXMLs.clear();

		for (SegmentCriteria criterium : scriteria)
		{

			SegmentCriteriaXML segCritXML = null;
			// A scalar definition takes priority; the history branch is checked only when no
			// scalar definition is present.
			if (criterium.getScalarAttributeDef() != null)
			{
				ScalarAttributeXMLRef sAttrRef = new ScalarAttributeXMLRef(criterium.getScalarAttributeDef()
						.getObjectId());
				segCritXML = new SegmentCriteriaXML(sAttrRef, criterium.getComparisonOperation(),
						criterium.getValue());
			}
			else if (criterium.getHistoryAggregation() != null)
			{
				HistoryAggregation hAggregation = criterium.getHistoryAggregation();

				HistoryAggregationFilterXML hAggrFilXML = new HistoryAggregationFilterXML();

				List<HistoryAggregationCriteriaXML> hAggCritXMLs = hAggrFilXML
						.getAggregationCriteriaXMLs();
				HistoryAttributeXMLRef hAttrRef = new HistoryAttributeXMLRef(hAggregation
						.getHistoryAttributeDef().getObjectId());

				HistoryAggregationFilter hAggrFilter = hAggregation.getHistoryAggregationFilter();
				List<HistoryAggregationCriteria> hAggrCrits = hAggrFilter.getAggregationCriteria();
				for (HistoryAggregationCriteria hAggrCrit : hAggrCrits)
				{
					HistoryAggregationCriteriaXML hAggrCritXML = new HistoryAggregationCriteriaXML(
							hAggrCrit.getComparisonOperator(), hAttrRef, hAggrCrit.getValue());
					hAggCritXMLs.add(hAggrCritXML);
				}

				HistoryGroupXMLRef hGroupRef = new HistoryGroupXMLRef(hAggregation.getHistoryGroupDef()
						.getObjectId());

				// Each criterion gets new reference objects built from the definitions' object
				// ids, so the written XML carries ids, not the definitions themselves.
				HistoryAggregationXML hAggregationXML = new HistoryAggregationXML(hAttrRef, hGroupRef,
						hAggrFilXML, hAggregation.getAggregationOperator());

				segCritXML = new SegmentCriteriaXML(hAggregationXML, criterium.getComparisonOperation(),
						criterium.getValue());
			}

			segCritXMLs.add(segCritXML);
		}
		set(SEGMENTRULEXML, toXML(rv));
		return rv;
	}

	@Override
	public String getSegmentXML()
	{
		return get(SEGMENTRULEXML);
	}

	/**
	 * The attribute is set before parsing, so if either populate call throws, the new XML stays
	 * stored while the caches keep their previous contents.
	 */
	public void setSegmentXML(String xml) throws EngageException
	{
		set(SEGMENTRULEXML, xml);
		nestedSegments = populateNestedSegments();
		segmentCriterias = populateSegmentCriteria();
	}

	@Override
	public String getDescription()
	{
		return get("description");
	}

	@Override
	public void setDescription(String descr)
	{
		set("description", descr);
	}

	protected RulesetMap getRulesetMap(String rulesetSchema)
	{
		return null;
	}

	protected void setRulesetMap(String rulesetSchema, RulesetMap data)
	{
		// NOP
	}

	/**
	 * Returns a new parsed object on every call; changes to it reach storage only through toXML
	 * followed by set.
	 */
	public SegmentXML getSegmentXMLObj()
	{
		return _fromXmlInternal(get(SEGMENTRULEXML));
	}

	public static String toXML(SegmentXML segXML)
	{
		return xstream.toXML(segXML);
	}

	/**
	 * Same parse and validation as instance reads, for XML that is not tied to a stored asset.
	 */
	public static SegmentXML fromXML(final String segXML)
	{
		return _fromXmlInternal(segXML);
	}

	@Override
	public List<ISegment> getNestedSegments() throws EngageException
	{
		// Built once per instance; later direct writes to SEGMENTRULEXML do not reset this cache,
		// but setSegmentXML does.
		if (nestedSegments == null)
		{
			nestedSegments = populateNestedSegments();
		}
		return nestedSegments;
	}

	@Override
	public List<SegmentCriteria> getSegmentCriteria() throws EngageException
	{
		// The same lazy, build-once rule applies to the criteria cache, which setSegmentXML also
		// rebuilds.
		if (segmentCriterias == null)
		{
			segmentCriterias = populateSegmentCriteria();
		}

		return segmentCriterias;
	}

}
