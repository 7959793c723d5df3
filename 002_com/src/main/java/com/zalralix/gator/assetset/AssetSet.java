/*
 * The gator asset set: a chain of AssetTypeItems, one per asset type, each holding a list of asset
 * ids or a search state. A search state is turned into SQL over the type's table when the set is
 * first read (or at once for a fixed list): each constraint becomes an EXISTS test on the type's
 * <type>_Mungo attribute value rows (cs_ownerid, cs_attrid, <valuetype>value, cs_ordinal, and
 * cs_assetgroupid for values inherited from a parent, left out when only immediate values count)
 * or on a group table <grouptype>_Group (parentid, childid, primarycount > 0 for immediate
 * parents). Constraints are joined by "and" or "or" as the search state says; a rich text
 * constraint matches values that contain its expression, ignoring case. Voided assets are left
 * out, and with a site only the assets shared to it (AssetPublication) are found. An attribute is
 * looked up by name in its attribute type's table, its value type in <attributetype>_Extension.
 * Values are compared as numbers for the numeric types and with the locale's collator otherwise.
 * Asset lists have the columns assettype and assetid; value lists the column value.
 */
package com.zalralix.gator.assetset;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.common.FlexRows;
import com.zalralix.gator.interfaces.IAssetConstraint;
import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.IRangeConstraint;
import com.zalralix.gator.interfaces.IRichTextConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.IStandardConstraint;
import com.zalralix.gator.searchstate.SearchState;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AssetSet implements IAssetSet
{
	private static final String ASSETTYPE = "assettype";
	private static final String ASSETID = "assetid";
	private static final String VALUE = "value";
	private static final String ATTRID = "attrid";
	private static final String ORDINAL = "ordinal";
	private static final String PUBLICATION_TABLE = "AssetPublication";

	private final ICS ics;
	private Locale locale;
	/** The dependency type logged for the assets read, or -1 for none. */
	private int deptype = -1;
	private String site;
	/** The first item of the chain, one item per asset type. */
	private AssetTypeItem first;
	/** Attribute type and name to {attribute id, value type}. */
	private final Map<String, String[]> attributes = new HashMap<String, String[]>();
	/** Asset type, asset id, attribute id and immediate flag to the values in order. */
	private final Map<String, List<String>> values = new HashMap<String, List<String>>();

	public AssetSet(ICS ics)
	{
		this.ics = ics;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public void setDeptype(int deptype)
	{
		this.deptype = deptype;
	}

	public void setSingleAsset(String assetType, String assetID) throws AssetException
	{
		SingleStringList list = new SingleStringList(1, ASSETID);
		list.setRow(0, assetID);
		first = new AssetTypeItem(assetType);
		first.setUnsortedList(QueryListFactory.makeList(list));
	}

	public void setListedAssets(IList assetTypes, ITypedQueryList assets) throws AssetException
	{
		Set<String> wanted = assetTypes == null ? null : new LinkedHashSet<String>(FlexRows.column(assetTypes, ASSETTYPE));
		IQueryListHash hash = assets.getQueryListHash();
		first = null;
		AssetTypeItem last = null;
		for (Enumeration e = hash.getTypes(); e.hasMoreElements();)
		{
			String type = (String) e.nextElement();
			if (wanted != null && !wanted.contains(type))
				continue;
			AssetTypeItem item = new AssetTypeItem(type);
			item.setUnsortedList(hash.getList(type));
			last = append(last, item);
		}
	}

	public void setSearchedAssets(String site, IList assetTypes, ISearchState searchState, boolean fixedList)
			throws AssetException, NoSuchFieldException
	{
		this.site = site;
		first = null;
		AssetTypeItem last = null;
		for (int i = 1; assetTypes != null && i <= assetTypes.numRows() && assetTypes.moveTo(i); i++)
		{
			AssetTypeItem item = new AssetTypeItem(assetTypes.getValue(ASSETTYPE));
			item.setAll(searchState == null ? new SearchState() : searchState.duplicate());
			last = append(last, item);
			if (fixedList)
				resolve(item);
		}
	}

	public IList getAssets(IList sortOrder, int maxCount, int methodology, boolean immediateOnly, boolean distinctOnly)
			throws AssetException
	{
		List<String[]> rows = assetRows(distinctOnly);
		if (maxCount > 0 && rows.size() > maxCount)
		{
			if (methodology == 1)
				Collections.shuffle(rows);
			else
				rows.sort(Comparator.comparingInt((String[] row) -> item(row[0]).getRating(row[1])).reversed());
			rows = new ArrayList<String[]>(rows.subList(0, maxCount));
		}
		List<String[]> keys = sortKeys(sortOrder);
		if (!keys.isEmpty())
			rows.sort(rowComparator(keys, immediateOnly));
		if (deptype >= 0)
			for (AssetTypeItem item = first; item != null; item = item.getNext())
				item.logDependencies(ics, deptype, AssetTypeManagerFactory.getATM(ics).locateAssetManager(item.getName()),
						immediateOnly);
		DoubleStringList list = new DoubleStringList(rows.size(), ASSETTYPE, ASSETID);
		for (int i = 0; i < rows.size(); i++)
			list.setRow(i, rows.get(i)[0], rows.get(i)[1]);
		return list;
	}

	/**
	 * @param constraints rows of attributetypename and attributename: only the assets with a value
	 *            for each of them are counted; may be null
	 */
	public int getAssetCount(IList constraints, boolean immediateOnly, boolean distinctOnly) throws AssetException
	{
		List<String[]> required = sortKeys(constraints);
		int count = 0;
		for (String[] row : assetRows(distinctOnly))
		{
			boolean ok = true;
			for (String[] key : required)
				ok = ok && !valuesOf(row[0], row[1], attribute(key[0], key[1]), immediateOnly).isEmpty();
			if (ok)
				count++;
		}
		return count;
	}

	public IList getAttributeValues(int ordering, String attributeTypeName, String attributeName) throws AssetException
	{
		return getAttributeValues(ordering, attributeTypeName, attributeName, false);
	}

	/**
	 * @param ordering 0 for ascending, 1 for descending
	 * @return the distinct values the assets have for the attribute
	 */
	public IList getAttributeValues(int ordering, String attributeTypeName, String attributeName, boolean immediateOnly)
			throws AssetException
	{
		String[] attr = attribute(attributeTypeName, attributeName);
		Set<String> found = new LinkedHashSet<String>();
		for (String[] row : assetRows(true))
			found.addAll(valuesOf(row[0], row[1], attr, immediateOnly));
		return valueList(new ArrayList<String>(found), attr[1], ordering);
	}

	/**
	 * @param values the values of a revision, in the column value
	 */
	public IList getAttributeValuesByRevision(int ordering, String attributeTypeName, String attributeName,
			boolean immediateOnly, IList values) throws AssetException
	{
		String[] attr = attribute(attributeTypeName, attributeName);
		return valueList(new ArrayList<String>(new LinkedHashSet<String>(FlexRows.column(values, VALUE))), attr[1], ordering);
	}

	public int getAttributeValueCount(String attributeTypeName, String attributeName, boolean immediateOnly)
			throws AssetException
	{
		return getAttributeValues(0, attributeTypeName, attributeName, immediateOnly).numRows();
	}

	/**
	 * Registers the values of each attribute (rows of attributetypename and attributename) as a
	 * list named prefix:assetid:attributename for each asset when namespace is true, otherwise as
	 * prefix:attributename holding the values of all the assets.
	 */
	public void getMultipleAttributeValues(IList attributes, String prefix, boolean namespace, boolean immediateOnly)
			throws AssetException
	{
		List<String[]> rows = assetRows(true);
		for (String[] key : sortKeys(attributes))
		{
			String[] attr = attribute(key[0], key[1]);
			List<String> all = new ArrayList<String>();
			for (String[] row : rows)
			{
				List<String> found = valuesOf(row[0], row[1], attr, immediateOnly);
				if (namespace)
					ics.RegisterList(prefix + ":" + row[1] + ":" + key[1], valueList(found, attr[1], -1));
				else
					all.addAll(found);
			}
			if (!namespace)
				ics.RegisterList(prefix + ":" + key[1], valueList(all, attr[1], -1));
		}
	}

	/**
	 * Registers the values of a revision (rows of attrid, value and ordinal) of each attribute as
	 * a list named prefix:attributename.
	 */
	public void getMultipleAttributeValuesByRevision(IList attributes, String prefix, boolean immediateOnly,
			TripleStringList values) throws AssetException
	{
		try
		{
			for (String[] key : sortKeys(attributes))
			{
				String[] attr = attribute(key[0], key[1]);
				List<String[]> found = new ArrayList<String[]>();
				for (int i = 1; values != null && i <= values.numRows() && values.moveTo(i); i++)
					if (attr[0].equals(values.getValue(ATTRID)))
						found.add(new String[] {values.getValue(VALUE), values.getValue(ORDINAL)});
				found.sort(Comparator.comparingDouble((String[] v) -> number(v[1])));
				List<String> ordered = new ArrayList<String>();
				for (String[] v : found)
					ordered.add(v[0]);
				ics.RegisterList(prefix + ":" + key[1], valueList(ordered, attr[1], -1));
			}
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage(), e);
		}
	}

	/**
	 * Gives each asset the rating its confidence earns: the default rating times the confidence
	 * (1.0 for an asset found without one).
	 */
	public void establishRatings(int defaultRating) throws AssetException
	{
		for (String[] row : assetRows(true))
		{
			AssetTypeItem item = item(row[0]);
			item.setRating(row[1], (int) Math.round(defaultRating * item.getConfidence(row[1])));
		}
	}

	private AssetTypeItem append(AssetTypeItem last, AssetTypeItem item)
	{
		if (last == null)
			first = item;
		else
			last.setNext(item);
		return item;
	}

	private AssetTypeItem item(String type)
	{
		for (AssetTypeItem item = first; item != null; item = item.getNext())
			if (item.getName().equals(type))
				return item;
		return null;
	}

	/** The rows (asset type, asset id) of every item, searching the items that hold a search state. */
	private List<String[]> assetRows(boolean distinctOnly) throws AssetException
	{
		List<String[]> rows = new ArrayList<String[]>();
		Set<String> seen = new LinkedHashSet<String>();
		for (AssetTypeItem item = first; item != null; item = item.getNext())
		{
			for (String id : FlexRows.column(resolve(item).getResults(), ASSETID))
				if (!distinctOnly || seen.add(item.getName() + ":" + id))
					rows.add(new String[] {item.getName(), id});
		}
		return rows;
	}

	/** The item's id list, found by running its search state first if need be. */
	private IQueryList resolve(AssetTypeItem item) throws AssetException
	{
		IQueryList list = item.getList(ics);
		if (list != null)
			return list;
		String type = item.getName();
		StringBuilder sql = new StringBuilder("SELECT a.id AS assetid FROM ").append(type).append(" a WHERE a.status<>?");
		Query q = new Query();
		q.add(type, "status", "VO");
		if (site != null && site.length() > 0)
		{
			sql.append(" AND a.id IN (SELECT p.assetid FROM ").append(PUBLICATION_TABLE).append(" p WHERE p.pubid=?)");
			q.add(PUBLICATION_TABLE, "pubid", Long.valueOf(site));
		}
		ISearchState ss = item.getSearchState();
		if (ss != null)
		{
			sql.append(" AND ");
			appendState(sql, q, type, ss);
		}
		sql.append(" ORDER BY a.id");
		IList found = q.run(sql.toString(), type);
		List<String> ids = FlexRows.column(found, ASSETID);
		SingleStringList result = new SingleStringList(ids.size(), ASSETID);
		for (int i = 0; i < ids.size(); i++)
			result.setRow(i, ids.get(i));
		item.setUnsortedList(QueryListFactory.makeList(result));
		return item.getList(ics);
	}

	private void appendState(StringBuilder sql, Query q, String type, ISearchState ss) throws AssetException
	{
		String join = ss.getType() == 1 ? " OR " : " AND ";
		int n = 0;
		sql.append('(');
		for (Enumeration e = ss.getBuckets(); e.hasMoreElements(); n++)
		{
			if (n > 0)
				sql.append(join);
			appendConstraint(sql, q, type, ss.findConstraint((String) e.nextElement()));
		}
		if (n == 0)
			sql.append("1=1");
		sql.append(')');
	}

	private void appendConstraint(StringBuilder sql, Query q, String type, IConstraint c) throws AssetException
	{
		switch (c.getConstraintType())
		{
			case 3:
				appendState(sql, q, type, ((INestedConstraint) c).getSearchState());
				return;
			case 5:
			case 6:
			{
				IAssetConstraint ac = (IAssetConstraint) c;
				boolean ancestor = c.getConstraintType() == 5;
				String groups = (ancestor ? ac.getAssetTypeName() : type) + "_Group";
				sql.append("EXISTS (SELECT 1 FROM ").append(groups).append(" g WHERE g.")
						.append(ancestor ? "childid=a.id AND g.parentid=?" : "parentid=a.id AND g.childid=?");
				q.add(groups, ancestor ? "parentid" : "childid", Long.valueOf(ac.getAssetID()));
				if (ac.getImmediateOnly())
					sql.append(" AND g.primarycount>0");
				sql.append(')');
				return;
			}
			default:
				break;
		}
		String attrType;
		String attrName;
		if (c instanceof IStandardConstraint)
		{
			attrType = ((IStandardConstraint) c).getAttributeTypeName();
			attrName = ((IStandardConstraint) c).getAttributeName();
		}
		else if (c instanceof IRangeConstraint)
		{
			attrType = ((IRangeConstraint) c).getAttributeTypeName();
			attrName = ((IRangeConstraint) c).getAttributeName();
		}
		else
		{
			attrType = ((IRichTextConstraint) c).getAttributeTypeName();
			attrName = ((IRichTextConstraint) c).getAttributeName();
		}
		// a constraint on the searched type itself is on a column of its table, others on its flex attributes
		boolean own = type.equals(attrType);
		String[] attr = own ? null : attribute(attrType, attrName);
		String table = own ? type : type + "_Mungo";
		String column = own ? attrName : attr[1] + "value";
		String col = (own ? "a." : "m.") + column;
		if (own)
			sql.append("(1=1");
		else
		{
			sql.append("EXISTS (SELECT 1 FROM ").append(table).append(" m WHERE m.cs_ownerid=a.id AND m.cs_attrid=?");
			q.add(table, "cs_attrid", Long.valueOf(attr[0]));
		}
		if (c instanceof IStandardConstraint)
		{
			IStandardConstraint sc = (IStandardConstraint) c;
			if (sc.getImmediateOnly() && !own)
				sql.append(" AND m.cs_assetgroupid IS NULL");
			boolean ci = sc.getCaseInsensitive();
			String op = c.getConstraintType() == 4 ? " LIKE " : "=";
			List<String> wanted = FlexRows.column(sc.getAttributeValueList(), VALUE);
			sql.append(" AND (");
			for (int i = 0; i < wanted.size(); i++)
			{
				sql.append(i > 0 ? " OR " : "").append(ci ? "UPPER(" + col + ")" : col).append(op).append(ci ? "UPPER(?)" : "?");
				q.add(table, column, wanted.get(i));
			}
			sql.append(wanted.isEmpty() ? "1=0)" : ")");
		}
		else if (c instanceof IRangeConstraint)
		{
			IRangeConstraint rc = (IRangeConstraint) c;
			String value = rc.getCaseInsensitive() ? "UPPER(" + col + ")" : col;
			String param = rc.getCaseInsensitive() ? "UPPER(?)" : "?";
			if (rc.getLowerLimit() != null)
			{
				sql.append(" AND ").append(value).append(rc.getLowerLimitEqual() ? ">=" : ">").append(param);
				q.add(table, column, rc.getLowerLimit());
			}
			if (rc.getUpperLimit() != null)
			{
				sql.append(" AND ").append(value).append(rc.getUpperLimitEqual() ? "<=" : "<").append(param);
				q.add(table, column, rc.getUpperLimit());
			}
		}
		else
		{
			sql.append(" AND UPPER(").append(col).append(") LIKE ?");
			q.add(table, column, "%" + ((IRichTextConstraint) c).getExpression().toUpperCase() + "%");
		}
		sql.append(')');
	}

	/** {attribute id, value type} of the named attribute of the attribute type. */
	private String[] attribute(String attributeType, String attributeName) throws AssetException
	{
		String key = attributeType + ":" + attributeName;
		String[] attr = attributes.get(key);
		if (attr != null)
			return attr;
		String ext = attributeType + "_Extension";
		Query q = new Query();
		q.add(attributeType, "name", attributeName);
		q.add(attributeType, "status", "VO");
		IList found = q.run("SELECT a.id, e.type FROM " + attributeType + " a, " + ext
				+ " e WHERE a.name=? AND a.status<>? AND e.ownerid=a.id", attributeType, ext);
		try
		{
			if (found == null || !found.hasData() || !found.moveTo(1))
			{
				ics.SetErrno(-13000);
				throw new AssetException("Unknown attribute " + attributeName + " of " + attributeType);
			}
			attr = new String[] {found.getValue("id"), found.getValue("type").toLowerCase()};
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage(), e);
		}
		attributes.put(key, attr);
		return attr;
	}

	/** The values of the asset's attribute, in ordinal order: its own, else (not immediate only) its immediate parents'. */
	private List<String> valuesOf(String type, String id, String[] attr, boolean immediateOnly) throws AssetException
	{
		String key = type + ":" + id + ":" + attr[0] + ":" + immediateOnly;
		List<String> found = values.get(key);
		if (found != null)
			return found;
		String mungo = type + "_Mungo";
		Query q = new Query();
		q.add(mungo, "cs_ownerid", Long.valueOf(id));
		q.add(mungo, "cs_attrid", Long.valueOf(attr[0]));
		IList rows = q.run("SELECT m." + attr[1] + "value AS value FROM " + mungo + " m WHERE m.cs_ownerid=? AND m.cs_attrid=?"
				+ " AND m.cs_assetgroupid IS NULL ORDER BY m.cs_ordinal", mungo);
		found = new ArrayList<String>();
		for (String v : FlexRows.column(rows, VALUE))
			if (v != null && v.length() > 0)
				found.add(v);
		SingleStringList asset = new SingleStringList(1, ASSETID);
		asset.setRow(0, id);
		if (found.isEmpty() && !immediateOnly
				&& AssetTypeManagerFactory.getATM(ics).locateAssetManager(type) instanceof IGroupableAssetManager m)
			for (String parent : FlexRows.column(m.getImmediateParentIdentifiers(asset), "parentid"))
				found.addAll(valuesOf(m.getParentType(), parent, attr, false));
		values.put(key, found);
		return found;
	}

	/** The rows of a sort or attribute list: {attributetypename, attributename, direction}. */
	private static List<String[]> sortKeys(IList list) throws AssetException
	{
		List<String[]> keys = new ArrayList<String[]>();
		try
		{
			for (int i = 1; list != null && i <= list.numRows() && list.moveTo(i); i++)
			{
				String direction = null;
				for (int c = 0; c < list.numColumns(); c++)
					if ("direction".equals(list.getColumnName(c)))
						direction = list.getValue("direction");
				keys.add(new String[] {list.getValue("attributetypename"), list.getValue("attributename"), direction});
			}
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage(), e);
		}
		return keys;
	}

	/** Orders rows by the first value of each sort attribute; rows without a value come last. */
	private Comparator<String[]> rowComparator(List<String[]> keys, boolean immediateOnly) throws AssetException
	{
		List<String[]> attrs = new ArrayList<String[]>();
		for (String[] key : keys)
			attrs.add(attribute(key[0], key[1]));
		return (r1, r2) -> {
			try
			{
				for (int k = 0; k < keys.size(); k++)
				{
					if ("none".equals(keys.get(k)[2]))
						continue;
					List<String> v1 = valuesOf(r1[0], r1[1], attrs.get(k), immediateOnly);
					List<String> v2 = valuesOf(r2[0], r2[1], attrs.get(k), immediateOnly);
					int result;
					if (v1.isEmpty() || v2.isEmpty())
						result = v1.isEmpty() == v2.isEmpty() ? 0 : v1.isEmpty() ? 1 : -1;
					else
						result = valueComparator(attrs.get(k)[1]).compare(v1.get(0), v2.get(0))
								* ("descending".equals(keys.get(k)[2]) ? -1 : 1);
					if (result != 0)
						return result;
				}
				return 0;
			}
			catch (AssetException e)
			{
				throw new IllegalStateException(e.getMessage(), e);
			}
		};
	}

	private Comparator<String> valueComparator(String valueType)
	{
		switch (valueType)
		{
			case "int":
			case "long":
			case "float":
			case "money":
			case "asset":
				return Comparator.comparingDouble(AssetSet::number);
			default:
				Collator collator = locale == null ? Collator.getInstance() : Collator.getInstance(locale);
				return (s1, s2) -> collator.compare(s1, s2);
		}
	}

	private static double number(String s)
	{
		try
		{
			return Double.parseDouble(s.trim());
		}
		catch (RuntimeException e)
		{
			return Double.NaN;
		}
	}

	/**
	 * @param ordering 0 ascending, 1 descending, -1 as given
	 */
	private IList valueList(List<String> list, String valueType, int ordering)
	{
		List<String> sorted = new ArrayList<String>(list);
		if (ordering >= 0)
			sorted.sort(ordering == 1 ? valueComparator(valueType).reversed() : valueComparator(valueType));
		SingleStringList result = new SingleStringList(sorted.size(), VALUE);
		for (int i = 0; i < sorted.size(); i++)
			result.setRow(i, sorted.get(i));
		return result;
	}

	/** The parameters of one statement: their table, column and value. */
	private class Query
	{
		private final List<Object[]> params = new ArrayList<Object[]>();

		void add(String table, String column, Object value)
		{
			params.add(new Object[] {table, column, value});
		}

		IList run(String sql, String... tables) throws AssetException
		{
			List<String> names = new ArrayList<String>();
			Collections.addAll(names, tables);
			for (Object[] p : params)
				if (!names.contains(p[0]))
					names.add((String) p[0]);
			PreparedStmt stmt = new PreparedStmt(sql, names);
			for (int i = 0; i < params.size(); i++)
				stmt.setElement(i, (String) params.get(i)[0], (String) params.get(i)[1]);
			StatementParam param = stmt.newParam();
			for (int i = 0; i < params.size(); i++)
			{
				Object value = params.get(i)[2];
				if (value instanceof Long)
					param.setLong(i, (Long) value);
				else
					param.setString(i, (String) value);
			}
			ics.ClearErrno();
			IList list = ics.SQL(stmt, param, true);
			if (list == null && ics.GetErrno() < 0 && ics.GetErrno() != -101)
				throw new AssetException("Query failed with error " + ics.GetErrno() + ": " + sql);
			return list;
		}
	}
}
