/*
 * A recommendation of the engage assets: how its assets are sorted (a list of AssetSort) and its
 * rules, the lists that recommend assets to the visitors of a segment, by segment id. Both are kept
 * as XML in one asset attribute each (eg_sort and eg_rules), read on first use and written back
 * when the asset is saved.
 */
package com.ralbevex.engage.recommendation.impl;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.engage.impl.EngageAssetInstance;
import com.ralbevex.engage.recommendation.AssetSort;
import com.ralbevex.engage.recommendation.DynamicQueryList;
import com.ralbevex.engage.recommendation.RecommendationList;
import com.ralbevex.engage.recommendation.RelatedItemsList;
import com.ralbevex.engage.recommendation.SortDirection;
import com.ralbevex.engage.recommendation.StaticList;
import com.ralbevex.engage.recommendation.StaticQueryList;
import com.ralbevex.engage.recommendation.TemplateBasedList;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.ralbevex.util.XStreamUtil;

public class RecommendationInstance extends EngageAssetInstance
{
	/** Attribute holding the sort specification as XML. */
	public final static String SORTXML = "eg_sort";

	/** Attribute holding the rules as XML. */
	public final static String RULESXML = "eg_rules";

	private static XStream xstream = _newRecommendationXstream();

	private List<AssetSort> sortSpecification;

	private Map<Long, List<RecommendationList>> rules;

	private static XStream _newRecommendationXstream()
	{
		XStream configured = XStreamUtil.getInstance();
		configured.allowTypes(new Class[] { AssetSort.class, SortDirection.class, StaticList.class,
				StaticQueryList.class, DynamicQueryList.class, RelatedItemsList.class, TemplateBasedList.class,
				AssetIdImpl.class, ArrayList.class, LinkedHashMap.class, HashMap.class, String.class, Long.class,
				Integer.class });
		return configured;
	}

	public RecommendationInstance(final ICS cs, String typeName)
	{
		super(cs, typeName);
	}

	/** The sort specification, changed in place by the callers. */
	@SuppressWarnings("unchecked")
	public List<AssetSort> getSortSpecification()
	{
		if (sortSpecification == null)
		{
			String xml = get(SORTXML);
			sortSpecification = xml == null || xml.length() == 0 ? new ArrayList<AssetSort>()
					: (List<AssetSort>) xstream.fromXML(xml);
		}
		return sortSpecification;
	}

	/** The rules: segment id to the lists recommending to it, changed in place by the callers. */
	@SuppressWarnings("unchecked")
	public Map<Long, List<RecommendationList>> getAllRules()
	{
		if (rules == null)
		{
			String xml = get(RULESXML);
			rules = xml == null || xml.length() == 0 ? new LinkedHashMap<Long, List<RecommendationList>>()
					: (Map<Long, List<RecommendationList>>) xstream.fromXML(xml);
		}
		return rules;
	}

	@Override
	public int Save(ICS ics)
	{
		_store();
		return super.Save(ics);
	}

	@Override
	public int Save(ICS ics, boolean bSaveAfterMirrorPublish)
	{
		_store();
		return super.Save(ics, bSaveAfterMirrorPublish);
	}

	/** Writes the sort specification and rules read or changed into their attributes. */
	private void _store()
	{
		if (sortSpecification != null)
		{
			set(SORTXML, xstream.toXML(sortSpecification));
		}
		if (rules != null)
		{
			set(RULESXML, xstream.toXML(rules));
		}
	}

	protected RulesetMap getRulesetMap(String rulesetSchema)
	{
		return null;
	}

	protected void setRulesetMap(String rulesetSchema, RulesetMap data)
	{
		// a recommendation keeps no ruleset map
	}
}
