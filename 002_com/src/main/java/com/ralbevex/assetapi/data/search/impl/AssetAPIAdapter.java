/*
 * Runs an asset search by turning a Query into a search-engine QueryExpression and turning the
 * returned rows into maps from field name to value. search picks a global helper or a
 * per-asset-type helper from the query's from clause, then hands it to toQueryExpression. That
 * step writes the indexed-only field list back into the query and ANDs together the site, type and
 * filter-or-phrase clauses, adding sort and paging. The helper runs the expression, and toResults
 * reads the rewritten field list to build one immutable map per row. Because toResults depends on
 * the fields that toQueryExpression stored, that call must come first.
 */
package com.ralbevex.assetapi.data.search.impl;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.search.BinaryLogicalOperator;
import com.ralbevex.assetapi.data.search.BinaryRelationalOperator;
import com.ralbevex.assetapi.data.search.Expression;
import com.ralbevex.assetapi.data.search.Filter;
import com.ralbevex.assetapi.data.search.Order;
import com.ralbevex.assetapi.data.search.Orders;
import com.ralbevex.assetapi.data.search.Query;
import com.ralbevex.assetapi.data.search.SearchException;
import com.ralbevex.assetapi.data.search.SortDirection;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.zalralix.basic.interfaces.AssetException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssetAPIAdapter {
    /**
     * Log category for per-query debug output and for errors raised by failed searches.
     */
    private static Log searchLog = LogFactory.getLog("oracle.wcsites.search");
    /**
     * Separate log category used only for elapsed-time messages.
     */
    private static Log timeLog = LogFactory.getLog("oracle.wcsites.xcelerate.asset.time");

    /**
     * Writes at debug level whenever either debug or trace is enabled on the search log.
     */
    private static void debug(Object message) {
        if (searchLog.isDebugEnabled() || searchLog.isTraceEnabled()) {
            searchLog.debug(message);
        }
    }

    /**
     * Writes only when debug is enabled on the timing log.
     */
    private static void time(Object message) {
        if (timeLog.isDebugEnabled()) {
            timeLog.debug(message);
        }
    }

    /**
     * A query is global when from is null, empty, or names two or more types; only exactly one
     * type leads to a per-type helper. For example, {Page:[]} gives false and {Page:[],
     * _Article:[]} gives true.
     */
    boolean isGlobalQuery(Query query) {
        Map<String, Collection<String>> from = query.getFrom();
        if (from == null) {
            return true;
        }
        Collection<?> indexNames = from.keySet();
        return indexNames.isEmpty() || indexNames.size() > 1;
    }

    /**
     * Returns the single type name, or null when no type is named, and throws when several are
     * named. search calls it only after isGlobalQuery returns false, so exactly one key is present
     * on that path.
     */
    String getAssetTypeFromQuery(Query query) {
        Map<String, Collection<String>> froms = query.getFrom();
        if (froms == null || froms.isEmpty()) {
            return null;
        }
        if (froms.size() > 1) {
            throw new IllegalArgumentException("Query contains more than one asset type in 'from' clause: " + froms);
        }
        return froms.keySet().iterator().next();
    }

    private QueryExpression toQueryExpression(AssetAPIHelper helper, Query query) throws SearchException {
        Collection<String> fields = getFieldsBasedOnIndex(helper, query);
        // Stores the indexed-only field set in the query; toResults later reads query.getFields(),
        // so results contain only fields the index knows.
        query.setFields(fields);
        QueryExpression expression = buildQueryExpressionForSite(helper, query);
        QueryExpression typeExpression = buildQueryExpressionForTypes(helper, query);
        // The clauses are ANDed in the order site, types, filter; a missing clause is skipped. If
        // all three are missing, the expression stays null.
        if (typeExpression != null) {
            expression = expression == null ? typeExpression : expression.and(typeExpression);
        }
        QueryExpression filterExpression = buildQueryExpressionForFilter(helper, query);
        if (filterExpression != null) {
            expression = expression == null ? filterExpression : expression.and(filterExpression);
        }
        // Sorting and paging are set only when an expression exists. When none does, search
        // returns an empty list without calling the engine.
        if (expression != null) {
            List<SortOrder> sortOrders = buildSortOrderList(helper, query);
            if (!sortOrders.isEmpty()) {
                expression.setSortOrder(sortOrders);
            }
            int maxResults = getMaxResults(query);
            expression.setMaxResults(maxResults);
            int startIndex = getStartIndex(query);
            expression.setStartIndex(startIndex);
        }
        return expression;
    }

    int getStartIndex(Query query) {
        // Query start counts from one, while the engine index counts from zero: start 1 gives 0
        // and start 21 gives 20.
        return query.getStart().subtract(BigInteger.ONE).intValue();
    }

    int getMaxResults(Query query) {
        return query.getTop().intValue();
    }

    List<SortOrder> buildSortOrderList(AssetAPIHelper helper, Query query) {
        Orders orders = query.getOrders();
        // With no orders, an empty immutable list is returned, so the caller skips setSortOrder.
        List<SortOrder> sortOrders = Collections.emptyList();
        if (orders == null || orders.isEmpty()) {
            return sortOrders;
        }
        sortOrders = new ArrayList<>();
        for (Order each : orders) {
            String sortField = each.getField();
            // Only SortDirection.ASCENDING gives true; any other direction value, including null,
            // sorts descending.
            SortOrder sortOrder = helper.newSortOrder(sortField, each.getDirection() == SortDirection.ASCENDING);
            sortOrders.add(sortOrder);
        }
        return sortOrders;
    }

    /**
     * A phrase search is done if the query has no filter, else the phrase
     * expression and the filter expression are combined.
     */
    QueryExpression buildQueryExpressionForFilter(AssetAPIHelper helper, Query query) {
        String phrase = query.getPhrase();
        boolean caseSensitiveSearch = query.isCaseSensitive();
        // A null, empty or whitespace-only phrase adds no phrase clause.
        boolean searchUsingPhrase = StringUtils.isNotBlank(phrase);
        QueryExpression phraseExpression = null;
        if (searchUsingPhrase) {
            // Surrounding spaces are removed before matching, so "  foo " becomes "foo".
            phrase = phrase.trim();
            String defaultField = helper.getDefaultSearchField();
            // A case-sensitive search uses WILDCARD, otherwise CONTAINS is used, always against
            // the helper's default search field.
            phraseExpression = helper.newQueryExpression(defaultField, caseSensitiveSearch ? Operation.WILDCARD
                    : Operation.CONTAINS, phrase);
        }

        Filter filter = query.getFilter();
        QueryExpression filterExpression = null;
        // There are four outcomes: no phrase and no filter gives null, one alone is returned as
        // is, and both together are ANDed with the phrase on the left.
        if (filter == null) {
            return phraseExpression;
        }
        filterExpression = toQueryExpression(helper, null, filter);
        if (phraseExpression == null) {
            return filterExpression;
        }
        return phraseExpression.and(filterExpression);
    }

    /**
     * Turns the filter tree into an expression by recursion: leaves become field matches, and
     * inner nodes join their two children.
     */
    private QueryExpression toQueryExpression(AssetAPIHelper helper, QueryExpression expression, Filter filter) {
        BinaryLogicalOperator filterOperator = filter.getLogicalOperator();
        // A node with no logical operator is a leaf that holds one field comparison.
        if (filterOperator == null) { // I am a terminal node
            Expression filterExpression = filter.getExpression();
            String fieldName = filterExpression.getLeft().get();
            String[] allValues = filterExpression.getRight().get();
            // The first value is split from the rest because the helper takes one value plus
            // varargs. ["a","b","c"] gives "a" and ["b","c"], while a single value gives an empty
            // array.
            String value = allValues[0];
            String[] moreValues = allValues.length > 1 ? (String[]) ArrayUtils.subarray(allValues, 1, allValues.length)
                    : ArrayUtils.EMPTY_STRING_ARRAY;
            boolean negate = filterExpression.isComplement();
            BinaryRelationalOperator filterOperation = filterExpression.getRelationalOperator();
            // Only EQUALS maps to Operation.EQUALS; every other relational operator becomes
            // CONTAINS.
            Operation op = Operation.CONTAINS;
            if (filterOperation == BinaryRelationalOperator.EQUALS) {
                op = Operation.EQUALS;
            }
            // The expression's complement flag is passed on as the negation.
            return helper.newQueryExpressionWithNegation(fieldName, op, negate, value, moreValues);
        }

        // I am non-terminal
        QueryExpression leftExpression = toQueryExpression(helper, expression, filter.getLeft());
        QueryExpression rightExpression = toQueryExpression(helper, expression, filter.getRight());

        // An AND operator gives and; any other logical operator gives or.
        return filterOperator == BinaryLogicalOperator.AND ? leftExpression.and(rightExpression) : leftExpression
                .or(rightExpression);
    }

    /**
     * In the search, multiple asset types are specified like this: from= [{
     * 'type': "Page", 'subtypes': ["CSElement", "Navigation"] }, { 'type':
     * "_Article", 'subtypes': "OracleArticle" }]
     * 
     * The search result contains all the assets that satisfy either the
     * specified type or the subtypes contained within the specified type. The
     * query generated gets an expression like so: AssetType=Page and
     * subtype=CSElement or subtype=Navigation OR AssetType=_Article and
     * subtype=OracleArticle
     */
    QueryExpression buildQueryExpressionForTypes(AssetAPIHelper helper, Query query) throws SearchException {
        Map<String, Collection<String>> from = query.getFrom();
        // A null or empty from map adds no type clause, so null is returned.
        boolean typeSpecified = from != null && from.size() > 0;

        QueryExpression typeExpression = null;
        if (!typeSpecified) {
            return typeExpression;
        }

        // The OR terms follow the iteration order of the from map.
        for (Map.Entry<String, Collection<String>> each : from.entrySet()) {
            String type = each.getKey();
            Collection<String> subtypes = each.getValue();
            // A null or empty sub type collection means the type is matched on its own.
            boolean hasSubtypes = subtypes != null && !subtypes.isEmpty();
            QueryExpression subtypeExpression = null;
            if (hasSubtypes) {
                subtypeExpression = buildQueryExpressionForSubtypes(helper, each);
            }
            // The type is matched by equality on the AssetType field.
            QueryExpression eachTypeExpression = helper.newQueryExpression("AssetType", Operation.EQUALS, type);
            QueryExpression typeSubtypeExpression = hasSubtypes ? eachTypeExpression.and(subtypeExpression)
                    : eachTypeExpression;
            // For {Page:[CSElement], _Article:[]}, this builds (AssetType=Page AND sub type match
            // for CSElement) OR AssetType=_Article.
            typeExpression = typeExpression == null ? typeSubtypeExpression : typeExpression.or(typeSubtypeExpression);
        }
        return typeExpression;
    }

    QueryExpression buildQueryExpressionForSubtypes(AssetAPIHelper helper, Map.Entry<String, Collection<String>> typeSubtype)
            throws SearchException {
        String type = typeSubtype.getKey();
        Collection<String> subtypes = typeSubtype.getValue();

        QueryExpression subtypeExpression = null;

        for (String each : subtypes) {
            try {
                // A resolved sub type id is preferred and matched on subtypeid. When the helper
                // returns null, the name is matched on the subtype field instead.
                String subtypeId = helper.getSubtypeId(type, each);
                QueryExpression eachSubtypeExpression = subtypeId == null ? helper.newQueryExpression("subtype",
                        Operation.EQUALS, each) : helper.newQueryExpression("subtypeid", Operation.EQUALS, subtypeId);
                // Several sub types of one type are ORed, so any one of them matches.
                subtypeExpression = subtypeExpression == null ? eachSubtypeExpression : subtypeExpression
                        .or(eachSubtypeExpression);
            } catch (AssetException | AssetAccessException cause) {
                // The first failed lookup stops the loop, and its cause is wrapped in a
                // SearchException.
                throw new SearchException(cause);
            }
        }
        return subtypeExpression;
    }

    QueryExpression buildQueryExpressionForSite(AssetAPIHelper helper, Query query) throws InvalidSiteException {
        QueryExpression expression = null;
        String siteName = query.getIn();
        String siteId = null;
        // With no site name given, the site id comes from the current session.
        if (StringUtils.isBlank(siteName)) { // no site, use current
            siteId = helper.getSiteIdFromSession();
            // toLong returns -1 for a null or non-numeric id, so only a positive id adds a site
            // clause. Values such as "0" or "abc" leave the search without a site restriction.
            long longSiteId = NumberUtils.toLong(siteId, -1);
            if (longSiteId > 0) {
                expression = helper.newQueryExpression("siteid", Operation.EQUALS, siteId);
            }
        } else { // site specified, use it
            siteId = helper.getSiteId(siteName);
            // A site that is named but not found throws at once; there is no fallback to the
            // session site.
            if (siteId == null) {
                throw new InvalidSiteException("Invalid site name: [" + siteName + "]");
            }
            expression = helper.newQueryExpression("siteid", Operation.EQUALS, siteId);
        }
        return expression;
    }

    Collection<String> getFieldsBasedOnIndex(AssetAPIHelper helper, Query query) {
        boolean allFields = query.isAllFields();
        Collection<String> queryFields = query.getFields();
        Set<String> indexedFields = helper.getIndexedFields();

        // When all fields are wanted and the query holds no collection, the helper's indexed set
        // is returned itself. Otherwise the query's own collection is cleared and refilled in
        // place.
        if (allFields) {
            if (queryFields == null) {
                return indexedFields;
            }
            queryFields.clear();
            queryFields.addAll(indexedFields);
        } else {
            // When specific fields are wanted but none are named, the result is an empty set.
            if (queryFields == null) {
                return Collections.emptySet();
            }
            // Removes the non-indexed names in place: [name, foo] with indexed {name, id} becomes
            // [name].
            queryFields.retainAll(indexedFields);
        }
        return queryFields;
    }

    List<Map<String, String>> toResults(AssetAPIHelper helper, Query query, SearchResult<ResultRow> searchResult) {
        ImmutableList.Builder<Map<String, String>> resultsBuilder = ImmutableList.builder();
        // A null search result gives an empty list.
        if (searchResult != null) {
            Map<String, String> each;
            Collection<String> fields = query.getFields();
            // Rows are read one at a time through the helper's hasNext and next methods.
            while (helper.hasNext(searchResult)) {
                ResultRow eachRow = helper.next(searchResult);
                each = toResult(helper, eachRow, fields);
                resultsBuilder.add(each);
            }
        }
        return resultsBuilder.build();
    }

    private Map<String, String> toResult(AssetAPIHelper helper, ResultRow result, Collection<String> fields) {
        ImmutableMap.Builder<String, String> resultBuilder = ImmutableMap.builder();
        String data;
        for (String each : fields) {
            data = helper.getResultData(result, each);
            // A field with no data in the row is left out of the map rather than stored as null.
            if (data != null) {
                resultBuilder.put(each, data);
            }
        }
        // AssetType, id and name are added to every row even when they were not requested.
        Collection<String> MANDATORY_FIELDS = Arrays.asList("AssetType", "id", "name");
        for (String each : MANDATORY_FIELDS) {
            // Names already requested are skipped, because ImmutableMap.Builder.build rejects
            // duplicate keys and adding them twice would make it throw.
            if (!fields.contains(each)) {
                data = helper.getResultData(result, each);
                if (data != null) {
                    resultBuilder.put(each, data);
                }
            }
        }
        return resultBuilder.build();
    }

    List<Map<String, String>> search(Query query) throws SearchException {
        debug("Searching for query: " + query);
        try {
            // The clock starts before the helper is created, so the logged time covers building
            // the query, searching and converting the results.
            Stopwatch clock = Stopwatch.createStarted();
            boolean globalQuery = isGlobalQuery(query);
            AssetAPIHelper helper = globalQuery ? newGlobalHelper() : newAssettypeHelper(getAssetTypeFromQuery(query));
            QueryExpression expression = toQueryExpression(helper, query);
            // A query that yields no expression returns an empty list without a search and without
            // a timing log.
            if (expression == null) {
                return ImmutableList.<Map<String, String>> of();
            }
            SearchResult<ResultRow> searchResult = helper.search(expression);
            List<Map<String, String>> results = toResults(helper, query, searchResult);

            clock.stop();
            // The elapsed time is logged only when a search completes.
            time("Search completed in " + clock.elapsed(TimeUnit.MILLISECONDS) + " ms.");
            return results;
        } catch (IndexSourceException | SearchEngineException e) {
            if (searchLog.isErrorEnabled()) {
                searchLog.error(e);
            }
            throw new SearchException(e);
        }
    }

    /**
     * Global helper used when the query names no type or several types.
     */
    AssetAPIHelper newGlobalHelper() throws IndexSourceException {
        return AssetAPIHelper.newGlobalInstance();
    }

    /**
     * Per-type helper used when the query names exactly one asset type.
     */
    AssetAPIHelper newAssettypeHelper(String assetType) throws IndexSourceException {
        return AssetAPIHelper.newInstance(assetType);
    }
}
