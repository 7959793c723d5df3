/*
 * Static factories that build ready-made Searcher, Filter, Order and Orders objects. Every
 * searcher factory starts from newSearcher(), which creates the impl Searcher and calls selectAll
 * on it. The other overloads add calls on that result in a fixed order: field selection, then
 * asset type through from, then site through inSite, then filter, then orderBy. The order
 * factories start a chain from a new impl OrderBuilder and build it into an Orders value, and
 * newOrders(Order, Order...) turns Order objects back into such a chain. The class keeps no state,
 * so every call starts a new, separate chain.
 */
package com.ralbevex.assetapi.data.search;

import oracle.javatools.annotations.Exported;

/**
 * Helper class for creating new {@link Searcher} objects.
 */
@Exported
public final class SearchHelper {

	/**
	 * Private because the class has only static factories; it can never be instantiated, including
	 * from the impl package.
	 */
	private SearchHelper() {
	}

	/**
	 * Create a new {@code Searcher} object for global search. Specify the site
	 * in which you want to do the search (using the {@link Searcher#inSite}
	 * method), else the site of the current session is used.
	 * 
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcher() {
		// The implementation class has the same simple name as the Searcher type in this package,
		// so it is written with its full package name; the local variable is typed as the
		// package's Searcher.
		final Searcher result = new com.ralbevex.assetapi.data.search.impl.Searcher();
		// Every searcher made by this class passes through this selectAll call first, because all
		// other factories start here. Callers get the value returned by selectAll, not the result
		// variable itself, so any later chained call acts on that returned object.
		return result.selectAll();
	}

	/**
	 * Create a new {@code Searcher} object for global search, with ordering
	 * specified. Specify the site in which you want to do the search (using the
	 * {@link Searcher#inSite} method), else the site of the current session is
	 * used.
	 * 
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcher(final Orders orders) {
		// Builds on the no-argument factory, so selectAll has already been applied before orderBy
		// is chained.
		return newSearcher().orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for global search, with a filter
	 * specified. Specify the site in which you want to do the
	 * search (using the {@link Searcher#inSite} method), else the site of the
	 * current session is used.
	 * 
	 * @param filter
	 *            a {@code Filter} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcher(final Filter filter) {
		// Builds on the no-argument factory, so the filter is added after selectAll and no site or
		// type is set.
		return newSearcher().filter(filter);
	}

	/**
	 * Create a new {@code Searcher} object for global search, with a filter and
	 * ordering specified. Specify the site in which you want to do the search
	 * (using the {@link Searcher#inSite} method), else the site of the current
	 * session is used.
	 * 
	 * @param filter
	 *            a {@code Filter} object
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcher(final Filter filter, final Orders orders) {
		// The filter is applied first and orderBy is chained on its result; every filter-and-order
		// overload below keeps this filter-then-order sequence.
		return newSearcher(filter).orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for search in a site. If the site
	 * doesn't exists, an invalid site exception will be thrown by the search
	 * method.
	 * 
	 * @param siteName
	 *            the name of the site
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherInSite(final String siteName) {
		// The site name is passed as given, with no check here; the search method raises the
		// invalid-site error later, so a bad name does not fail at creation time.
		return newSearcher().inSite(siteName);
	}

	/**
	 * Create a new {@code Searcher} object for search in a site, with ordering
	 * specified. If the site doesn't exist, an invalid site exception will be
	 * thrown by the search method.
	 * 
	 * @param siteName
	 *            the name of the site
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherInSite(final String siteName,
			final Orders orders) {
		// Site first, then ordering, by reusing the one-argument site overload.
		return newSearcherInSite(siteName).orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for search in a site, with a filter
	 * specified. If the site is not valid, a invalid site exception will be
	 * thrown by the search method.
	 * 
	 * @param siteName
	 *            the name of the site
	 * @param filter
	 *            a {@code Filter} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherInSite(final String siteName,
			final Filter filter) {
		// Site first, then filter, by reusing the one-argument site overload.
		return newSearcherInSite(siteName).filter(filter);
	}

	/**
	 * Create a new {@code Searcher} object for search in a site, with a filter
	 * and ordering specified. If the site is not valid, a invalid site exception
	 * will be thrown by the search method.
	 * 
	 * @param siteName
	 *            the name of the site
	 * @param filter
	 *            a {@code Filter} object
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherInSite(final String siteName,
			final Filter filter, final Orders orders) {
		// Site, then filter, then ordering: each step is delegated to the next smaller overload.
		return newSearcherInSite(siteName, filter).orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for asset type.
	 * 
	 * @param typeName
	 *            the name of the asset type
	 * @param typeNames
	 *            the names of sub types
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherForType(final String typeName,
			final String... typeNames) {
		// typeName and the sub type names go straight to from. When no sub type names are given,
		// Java passes an empty array, not null.
		return newSearcher().from(typeName, typeNames);
	}

	/**
	 * Create a new {@code Searcher} object for asset type, with ordering
	 * specified.
	 * 
	 * @param typeName
	 *            the name of the asset type
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherForType(final String typeName,
			final Orders orders) {
		// Calls the varargs overload with no sub type names, so from gets an empty array. A second
		// String argument would pick the varargs overload instead of this one.
		return newSearcherForType(typeName).orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for asset type, with a filter
	 * specified.
	 * 
	 * @param typeName
	 *            the name of the asset type
	 * @param filter
	 *            a {@code Filter} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherForType(final String typeName,
			final Filter filter) {
		// Type first, via from with an empty sub type array, then filter.
		return newSearcherForType(typeName).filter(filter);
	}

	/**
	 * Create a new {@code Searcher} object for asset type, with a filter and
	 * ordering specified.
	 * 
	 * @param typeName
	 *            the name of the asset type
	 * @param filter
	 *            a {@code Filter} object
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherForType(final String typeName,
			final Filter filter, final Orders orders) {
		// Type, then filter, then ordering, each delegated to the next smaller overload.
		return newSearcherForType(typeName, filter).orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for asset in a site and asset type.
	 * If the site is not valid, a invalid site exception will be thrown by the
	 * search method.
	 * 
	 * @param typeName
	 *            the name of the asset type
	 * @param siteName
	 *            the name of the site
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherForTypeInSite(final String typeName,
			final String siteName) {
		// The type is set before the site: from runs inside newSearcherForType and inSite is
		// chained on its result. No sub type names can be given through this family.
		return newSearcherForType(typeName).inSite(siteName);
	}

	/**
	 * Create a new {@code Searcher} object for asset in a site and asset type,
	 * with ordering specified. If the site doesn't exists, an invalid site
	 * exception will be thrown by the search method.
	 * 
	 * @param typeName
	 *            the name of the asset type
	 * @param siteName
	 *            the name of the site
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherForTypeInSite(final String typeName,
			final String siteName, final Orders orders) {
		// Type and site first, then ordering.
		return newSearcherForTypeInSite(typeName, siteName).orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for asset in a site and asset type,
	 * with a filter specified. If the site is not valid, a invalid site
	 * exception will be thrown by the search method.
	 * 
	 * @param typeName
	 *            the name of the asset type
	 * @param siteName
	 *            the name of the site
	 * @param filter
	 *            a {@code Filter} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherForTypeInSite(final String typeName,
			final String siteName, final Filter filter) {
		// Type and site first, then filter.
		return newSearcherForTypeInSite(typeName, siteName).filter(filter);
	}

	/**
	 * Create a new {@code Searcher} object for asset in a site and asset type,
	 * with a filter and ordering specified. If the site is not valid, a invalid
	 * site exception will be thrown by the search method.
	 * 
	 * @param typeName
	 *            the name of the asset type
	 * @param siteName
	 *            the name of the site
	 * @param filter
	 *            a {@code Filter} object
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newSearcherForTypeInSite(final String typeName,
			final String siteName, final Filter filter, final Orders orders) {
		// Type, site, filter, then ordering, in that order.
		return newSearcherForTypeInSite(typeName, siteName, filter)
				.orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for field search.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcher(final String fieldName) {
		// select(fieldName) is chained after the selectAll call made in newSearcher, so every
		// field searcher goes through both calls in that order.
		return newSearcher().select(fieldName);
	}

	/**
	 * Create a new {@code Searcher} object for field search, with ordering
	 * specified.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcher(final String fieldName,
			final Orders orders) {
		// Field selection first, then ordering.
		return newFieldSearcher(fieldName).orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for field search, with a filter
	 * specified.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param filter
	 *            a {@code Filter} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcher(final String fieldName,
			final Filter filter) {
		// Field selection first, then filter.
		return newFieldSearcher(fieldName).filter(filter);
	}

	/**
	 * Create a new {@code Searcher} object for field search, with a filter and
	 * ordering specified.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param filter
	 *            a {@code Filter} object
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcher(final String fieldName,
			final Filter filter, final Orders orders) {
		// Field selection, then filter, then ordering.
		return newFieldSearcher(fieldName, filter).orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for field search in a site. If the
	 * site is not valid, an invalid site exception will be thrown by the search
	 * method.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param siteName
	 *            the name of the site
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherInSite(final String fieldName,
			final String siteName) {
		// Field selection first, then the site. The name is not checked until the search runs.
		return newFieldSearcher(fieldName).inSite(siteName);
	}

	/**
	 * Create a new {@code Searcher} object for field search in a site, with
	 * ordering specified. If the site is not valid, an invalid site exception
	 * will be thrown by the search method.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param siteName
	 *            the name of the site
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherInSite(final String fieldName,
			final String siteName, final Orders orders) {
		// Field and site first, then ordering.
		return newFieldSearcherInSite(fieldName, siteName).orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for field search in a site, with a
	 * filter specified. If the site is not valid, an invalid site exception
	 * will be thrown by the search method.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param siteName
	 *            the name of the site
	 * @param filter
	 *            a {@code Filter} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherInSite(final String fieldName,
			final String siteName, final Filter filter) {
		// Field and site first, then filter.
		return newFieldSearcherInSite(fieldName, siteName).filter(filter);
	}

	/**
	 * Create a new {@code Searcher} object for field search in a site, with a
	 * filter and ordering specified. If the site is not valid, an invalid site
	 * exception will be thrown by the search method.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param siteName
	 *            the name of the site
	 * @param filter
	 *            a {@code Filter} object
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherInSite(final String fieldName,
			final String siteName, final Filter filter, final Orders orders) {
		// Field, site and filter first, then ordering.
		return newFieldSearcherInSite(fieldName, siteName, filter)
				.orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for field search in an asset type.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param typeName
	 *            the name of the asset type
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherForType(final String fieldName,
			final String typeName) {
		// from gets only typeName, with an empty sub type array, so field searches restricted to a
		// type cannot name sub types.
		return newFieldSearcher(fieldName).from(typeName);
	}

	/**
	 * Create a new {@code Searcher} object for field search in an asset type,
	 * with ordering specified.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param typeName
	 *            the name of the asset type
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherForType(final String fieldName,
			final String typeName, final Orders orders) {
		// Field and type first, then ordering.
		return newFieldSearcherForType(fieldName, typeName).orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for field search in an asset type,
	 * with a filter specified.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param typeName
	 *            the name of the asset type
	 * @param filter
	 *            a {@code Filter} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherForType(final String fieldName,
			final String typeName, final Filter filter) {
		// Field and type first, then filter.
		return newFieldSearcherForType(fieldName, typeName).filter(filter);
	}

	/**
	 * Create a new {@code Searcher} object for field search in an asset type,
	 * with a filter and ordering specified.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param typeName
	 *            the name of the asset type
	 * @param filter
	 *            a {@code Filter} object
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherForType(final String fieldName,
			final String typeName, final Filter filter, final Orders orders) {
		// Field, type and filter first, then ordering.
		return newFieldSearcherForType(fieldName, typeName, filter)
				.orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for field search in a site and asset
	 * type. If the site is not valid, an invalid site exception will be thrown
	 * by the search method.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param typeName
	 *            the name of the asset type
	 * @param siteName
	 *            the name of the site
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherForTypeInSite(final String fieldName,
			final String typeName, final String siteName) {
		// The order is field, then type, then site, because each step wraps the overload before
		// it.
		return newFieldSearcherForType(fieldName, typeName).inSite(siteName);
	}

	/**
	 * Create a new {@code Searcher} object for field search in a site and asset
	 * type, with ordering specified. If the site is not valid, an invalid site
	 * exception will be thrown by the search method.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param typeName
	 *            the name of the asset type
	 * @param siteName
	 *            the name of the site
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherForTypeInSite(final String fieldName,
			final String typeName, final String siteName, final Orders orders) {
		// Field, type and site first, then ordering.
		return newFieldSearcherForTypeInSite(fieldName, typeName, siteName)
				.orderBy(orders);
	}

	/**
	 * Create a new {@code Searcher} object for field search in a site and asset
	 * type, with a filter specified. If the site is not valid, an invalid site
	 * exception will be thrown by the search method.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param typeName
	 *            the name of the asset type
	 * @param siteName
	 *            the name of the site
	 * @param filter
	 *            a {@code Filter} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherForTypeInSite(final String fieldName,
			final String typeName, final String siteName, final Filter filter) {
		// Field, type and site first, then filter.
		return newFieldSearcherForTypeInSite(fieldName, typeName, siteName)
				.filter(filter);
	}

	/**
	 * Create a new {@code Searcher} object for field search in a site and asset
	 * type, with a filter and ordering specified. If the site is not valid, an
	 * invalid site exception will be thrown by the search method.
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param typeName
	 *            the name of the asset type
	 * @param siteName
	 *            the name of the site
	 * @param filter
	 *            a {@code Filter} object
	 * @param orders
	 *            an {@code Orders} object
	 * @return a new {@code Searcher} object.
	 */
	public static Searcher newFieldSearcherForTypeInSite(final String fieldName,
			final String typeName, final String siteName,
			final Filter filter, final Orders orders) {
		// Field, type, site and filter first, then ordering; this is the longest chain in the
		// class.
		return newFieldSearcherForTypeInSite(fieldName, typeName, siteName,
				filter).orderBy(orders);
	}

	/**
	 * Create a {@code Filter} object comparing a field with one or more values,
	 * to be used with {@link com.ralbevex.assetapi.data.search.Searcher}
	 * objects.
	 * 
	 * @return a {@code Filter} object.
	 */
	public static Filter newFilter(final String fieldName,
			final BinaryRelationalOperator op, final String value,
			final String... values) {
		// Each call uses a new impl FilterBuilder: where names the field and is supplies the
		// operator and the values. Because value is a required parameter ahead of the varargs,
		// every filter built here has at least one value. For example, newFilter("name", op, "a",
		// "b") passes "a" and the array ["b"].
		return new com.ralbevex.assetapi.data.search.impl.FilterBuilder()
				.where(fieldName).is(op, value, values);
	}

	/**
	 * Create a new {@code Order} object. The default sort direction is
	 * ascending.
	 * 
	 * @param fieldName
	 *            a field name
	 * @return a {@code Order} object
	 */
	public static Order newOrder(final String fieldName) {
		// Shorthand that fixes the direction to SortDirection.ASCENDING.
		return newOrder(SortDirection.ASCENDING, fieldName);
	}

	/**
	 * Create a new {@code Order} object.
	 * 
	 * @param sortDirection
	 *            the sort direction
	 * @param fieldName
	 *            a field name
	 * @return a {@code Order} object
	 */
	public static Order newOrder(final SortDirection sortDirection,
			final String fieldName) {
		// A plain Order is built with its no-argument constructor and filled through setters;
		// direction and field are stored as passed, with no null check here.
		final Order result = new Order();
		result.setDirection(sortDirection);
		result.setField(fieldName);
		return result;
	}

	/**
	 * Create a new {@code Orders} object with multiple {@code Order} objects.
	 * 
	 * @param first
	 *            the first ordering
	 * @param other
	 *            the other ordering
	 * 
	 * @return an {@code Orders} object
	 * @throws NullPointerException
	 *             if {@code first} is {@code null}.
	 */
	public static Orders newOrders(final Order first, final Order... other) {
		// The first Order starts the chain, so a null first throws NullPointerException at
		// first.getDirection().
		OrderBuilder.OrderChainBuilder<?> orderChain = newOrderChain(
				first.getDirection(), first.getField());
		// The remaining orders are appended in argument order, so newOrders(a, b, c) sorts by a,
		// then b, then c. A null element, or a null other array, also throws NullPointerException
		// here.
		for (final Order element : other) {
			// The result of thenBy is reassigned, so the chain stays correct whether thenBy
			// returns the same builder or a new one.
			orderChain = orderChain.thenBy(element.getDirection(),
					element.getField());
		}
		return orderChain.build();
	}

	/**
	 * Create a new {@code Orders} object with a field name and possibly other
	 * field names.
	 * 
	 * @param first
	 *            a field name
	 * @param other
	 *            (Optional) field names
	 * 
	 * @return an {@code Orders} object
	 */
	public static Orders newOrders(final String first, final String... other) {
		// All names sort ascending. For example, newOrders("name", "id") sorts by name and then by
		// id, both ascending.
		return newOrders(SortDirection.ASCENDING, first, other);
	}

	/**
	 * Create a new {@code Orders} object with a sort direction, a field name
	 * and possibly other field names.
	 * 
	 * @param sortDirection
	 *            the sort direction.
	 * @param fieldName
	 *            a field name
	 * @param other
	 *            (Optional) field names
	 * 
	 * @return an {@code Orders} object
	 */
	public static Orders newOrders(final SortDirection sortDirection,
			final String fieldName, final String... other) {
		// Only one direction is passed to orderBy, together with every field name. A mix of
		// directions needs newOrderChain with thenBy, or the Order overload.
		return newOrderChain(sortDirection, fieldName, other).build();
	}

	/**
	 * Create a new order chain.
	 * 
	 * @param sortDirection
	 *            the sort direction
	 * @param fieldName
	 *            a field name
	 * @param other
	 *            (Optional) field names
	 * 
	 * @return an {@code OrderChainBuilder} object.
	 */
	public static OrderBuilder.OrderChainBuilder<?> newOrderChain(
			final SortDirection sortDirection, final String fieldName,
			final String... other) {
		// A new impl OrderBuilder is created on every call, so two chains never share a builder.
		return new com.ralbevex.assetapi.data.search.impl.OrderBuilder()
				.orderBy(sortDirection, fieldName, other);
	}

	/**
	 * Create a new order chain in ascending direction.
	 * 
	 * @param fieldName
	 *            a field name
	 * @param other
	 *            (Optional) field names
	 * 
	 * @return an {@code OrderChainBuilder} object.
	 */
	public static OrderBuilder.OrderChainBuilder<?> newOrderChain(final String fieldName,
			final String... other) {
		// Shorthand that fixes the direction to SortDirection.ASCENDING.
		return newOrderChain(SortDirection.ASCENDING, fieldName, other);
	}
}
