/*
 * Static factory that builds CacheKeys and QueryList objects behind the ICacheKeys and IQueryList
 * interfaces. The query variants pass the ICS, the query and a url table, optionally with cache
 * keys and order criteria. The list variants wrap results that already exist, optionally together
 * with a query and cache keys. A plain IList is always wrapped in a GeneralListWrapper first,
 * while an IListBasic is passed through unchanged; that wrapping step is the only difference
 * between each pair of overloads.
 */
package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.GeneralListWrapper;
import com.zalralix.basic.querylist.CacheKeys;
import com.zalralix.basic.querylist.QueryList;

/**
 * Creates CacheKeys and QueryList objects.
 */
public class QueryListFactory {

	private QueryListFactory() {
	}

	/**
	 * Creates a new CacheKeys object.
	 * 
	 * @see com.zalralix.basic.interfaces.ICacheKeys
	 * @return com.zalralix.basic.interfaces.ICacheKeys
	 */
	public static ICacheKeys makeCacheKey() {
		// Each call returns a new instance; nothing is shared or cached in this factory.
		return new CacheKeys();
	}

	/**
	 * Creates a new QueryList object from an IQuery.
	 * 
	 * @see com.zalralix.basic.interfaces.ICacheKeys
	 * @see com.zalralix.basic.interfaces.IQuery
	 * @see com.zalralix.basic.interfaces.IQueryList
	 * @return com.zalralix.basic.interfaces.IQueryList
	 */
	public static IQueryList makeQuery(ICS ics, IQuery query,
			ICacheKeys cacheKeys, String urlTable) {
		// Builds a query-backed list that keeps the caller's cache keys along with the query and
		// url table.
		return new QueryList(ics, query, cacheKeys, urlTable);
	}

	/**
	 * Creates a new QueryList object from an IQuery.
	 * 
	 * @see com.zalralix.basic.interfaces.ICacheKeys
	 * @see com.zalralix.basic.interfaces.IQuery
	 * @see com.zalralix.basic.interfaces.IQueryList
	 * @return com.zalralix.basic.interfaces.IQueryList
	 */
	public static IQueryList makeQuery(ICS ics, IQuery query, String urlTable) {
		// Same as the previous overload but without cache keys, so QueryList's own constructor
		// decides what to use instead.
		return new QueryList(ics, query, urlTable);
	}

	/**
	 * Creates a new QueryList object from an IQuery.
	 * 
	 * @see com.zalralix.basic.interfaces.ICacheKeys
	 * @see com.zalralix.basic.interfaces.IQuery
	 * @see com.zalralix.basic.interfaces.IQueryList
	 * @return com.zalralix.basic.interfaces.IQueryList
	 */
	public static IQueryList makeQuery(ICS ics, IQuery query,
			String orderCriteria, ICacheKeys cacheKeys, String urlTable) {
		// The only query variant that takes order criteria; note that the criteria come before the
		// cache keys in the argument list.
		return new QueryList(ics, query, orderCriteria, cacheKeys, urlTable);
	}

	/**
	 * Creates a new QueryList object from the wrapper for IList.
	 * 
	 * @see com.zalralix.basic.interfaces.ICacheKeys
	 * @see com.zalralix.basic.interfaces.IQuery
	 * @see com.zalralix.basic.interfaces.IQueryList
	 * @return com.zalralix.basic.interfaces.IQueryList
	 */
	public static IQueryList makeList(IList values) {
		// The plain IList is wrapped in a GeneralListWrapper before it is handed over, and no
		// query, cache keys or url table are supplied.
		return new QueryList(new GeneralListWrapper(values));
	}

	/**
	 * Creates a new QueryList object from the wrapper for IListBasic.
	 * 
	 * @see com.zalralix.basic.interfaces.ICacheKeys
	 * @see com.zalralix.basic.interfaces.IQuery
	 * @see com.zalralix.basic.interfaces.IQueryList
	 * @return com.zalralix.basic.interfaces.IQueryList
	 */
	public static IQueryList makeList(IListBasic values) {
		// Java picks this overload over the IList one whenever the argument's static type is
		// IListBasic, so such lists are passed through without a wrapper.
		return new QueryList(values);
	}

	/**
	 * Creates a new QueryList object.
	 * 
	 * @see com.zalralix.basic.interfaces.ICacheKeys
	 * @see com.zalralix.basic.interfaces.IQuery
	 * @see com.zalralix.basic.interfaces.IQueryList
	 * @return com.zalralix.basic.interfaces.IQueryList
	 */
	public static IQueryList makeQueryList(IQuery query, ICacheKeys cacheKeys,
			IList values) {
		// Combines an existing query and cache keys with results already fetched, wrapping the
		// plain IList first.
		return new QueryList(query, cacheKeys, new GeneralListWrapper(values));
	}

	/**
	 * Creates a new QueryList object.
	 * 
	 * @see com.zalralix.basic.interfaces.ICacheKeys
	 * @see com.zalralix.basic.interfaces.IQuery
	 * @see com.zalralix.basic.interfaces.IQueryList
	 * @return com.zalralix.basic.interfaces.IQueryList
	 */
	public static IQueryList makeQueryList(IQuery query, ICacheKeys cacheKeys,
			IListBasic values) {
		// The IListBasic counterpart of the previous method; the list is passed through unwrapped.
		return new QueryList(query, cacheKeys, values);
	}
}
