/*
 * Search service running SearchCriteria against the Global search index of the manager's ICS,
 * through the search engine that index is configured with. Every given criterion must hold; the
 * words of the free-text phrase must all match (Operation.ALL) or any one of them (ANY).
 * Registered in UIServices.xml as searchService.
 */
package com.ralbevex.services.impl;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.source.IndexSourceConfigImpl;
import com.ralbevex.search.source.SearchIndexFields;
import com.ralbevex.search.util.SearchUtils;
import com.ralbevex.services.SearchService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.beans.search.SearchCriteria;
import com.ralbevex.services.exception.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SearchServiceImpl implements SearchService {

    /**
     * This one name both selects the index configuration and is the only index passed to the
     * engine.
     */
    private static final String GLOBAL_INDEX = "Global";

    private ServicesManager manager;

    public void setManager(ServicesManager manager) {
        this.manager = manager;
    }

    public List<ResultRow> search(SearchCriteria criteria, Integer maxResults, List<SortOrder> sortOrder)
            throws ServiceException {
        // Criteria with nothing set are rejected before any configuration is read, so an empty
        // form never runs an unrestricted search.
        QueryExpression query = toQuery(criteria);
        if (query == null) {
            throw new ServiceException("The search criteria are empty");
        }
        // A null limit or sort order leaves the query's own defaults in place.
        if (maxResults != null) {
            query.setMaxResults(maxResults);
        }
        if (sortOrder != null) {
            query.setSortOrder(sortOrder);
        }
        ICS ics = manager.getICS();
        try {
            // The index configuration is read from the ICS on every search. A null result means
            // the Global index is not configured.
            IndexSourceMetadata index = new IndexSourceConfigImpl(ics).getConfiguration(GLOBAL_INDEX);
            if (index == null) {
                throw new ServiceException("Index " + GLOBAL_INDEX + " not found");
            }
            // Picks the engine named in the index's configuration, not a fixed engine.
            SearchEngine engine = new SearchEngineConfigImpl(ics).getEngine(index.getSearchEngineName());
            SearchResult<ResultRow> result = engine.search(Collections.singletonList(GLOBAL_INDEX), query);
            List<ResultRow> rows = new ArrayList<ResultRow>();
            // Reads the whole result into a list. maxResults is the only bound on its size.
            while (result.hasNext()) {
                rows.add(result.next());
            }
            return rows;
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    // ANDs one expression for each criterion that is set; null when none is.
    private static QueryExpression toQuery(SearchCriteria c) {
        List<QueryExpression> parts = new ArrayList<QueryExpression>();
        // The site id is compared as text; for example, site 123 becomes "123".
        if (c.getSiteId() != null) {
            parts.add(SearchUtils.newQuery(SearchIndexFields.Global.SITEID, Operation.EQUALS,
                    String.valueOf(c.getSiteId())));
        }
        add(parts, SearchIndexFields.Global.ID, Operation.EQUALS, c.getId());
        add(parts, SearchIndexFields.Global.NAME, Operation.CONTAINS, c.getName());
        add(parts, SearchIndexFields.Global.DESCRIPTION, Operation.CONTAINS, c.getDescription());
        add(parts, SearchIndexFields.Global.TAGS, Operation.CONTAINS, c.getTags());
        // A type equal to SearchUtils.ANY adds no type filter. A null type reaches add and is
        // skipped there.
        if (!SearchUtils.ANY.equals(c.getType())) {
            add(parts, SearchIndexFields.Global.ASSET_TYPE, Operation.EQUALS, c.getType());
        }
        add(parts, SearchIndexFields.Global.SUBTYPE, Operation.EQUALS, c.getSubType());
        add(parts, SearchIndexFields.Global.LOCALE, Operation.EQUALS, c.getLocale());
        add(parts, SearchIndexFields.Global.CREATED_BY, Operation.EQUALS, c.getAuthor());
        // Each attribute name is used directly as the index field name, with a contains match on
        // its value.
        for (SearchCriteria.AttributeValue value : c.getAttributeValues()) {
            add(parts, value.getAttributeName(), Operation.CONTAINS, value.getAttributeValue());
        }
        Date[] modified = modifiedRange(c);
        if (modified != null) {
            parts.add(SearchUtils.newQuery(SearchIndexFields.Global.UPDATED_DATE, Operation.RANGE_INCLUSIVE,
                    Arrays.asList(modified[0], modified[1])));
        }
        QueryExpression phrase = null;
        if (c.getPhrase() != null && c.getPhrase().trim().length() > 0) {
            // Words are split on runs of whitespace. For "red  car", ANY gives red OR car, while
            // ALL or a null operation gives red AND car.
            for (String word : c.getPhrase().trim().split("\\s+")) {
                QueryExpression q = SearchUtils.newQuery(word);
                phrase = phrase == null ? q
                        : c.getOperation() == SearchCriteria.Operation.ANY ? phrase.or(q) : phrase.and(q);
            }
            // The phrase group goes in as one part, so its OR terms stay grouped inside the
            // overall AND.
            parts.add(phrase);
        }
        QueryExpression query = null;
        // Folds the parts left to right: a, b, c become (a AND b) AND c. No parts gives null.
        for (QueryExpression part : parts) {
            query = query == null ? part : query.and(part);
        }
        return query;
    }

    private static void add(List<QueryExpression> parts, String field, Operation op, String value) {
        // Null, empty and whitespace-only values add nothing.
        if (value != null && value.trim().length() > 0) {
            parts.add(SearchUtils.newQuery(field, op, value));
        }
    }

    // The modified-date window: a fixed period ending now, or the custom from/to dates.
    private static Date[] modifiedRange(SearchCriteria c) {
        // A preset window takes precedence, and any custom from/to dates are then ignored.
        if (c.getModifiedDateOption() != null) {
            // Starts from the current time in the default time zone and moves back by the chosen
            // period. For example, PASTDAY gives the same clock time one day earlier.
            Calendar from = Calendar.getInstance();
            switch (c.getModifiedDateOption()) {
            case PASTDAY:
                from.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case PASTWEEK:
                from.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case PASTMONTH:
                from.add(Calendar.MONTH, -1);
                break;
            // The default branch covers PASTYEAR.
            default:
                from.add(Calendar.YEAR, -1);
            }
            return new Date[] { from.getTime(), new Date() };
        }
        if (c.getModifiedDateFrom() != null || c.getModifiedDateTo() != null) {
            // A missing start becomes the epoch and a missing end becomes now. So a "to" date
            // alone matches everything modified up to it, and a "from" date alone matches
            // everything modified since it.
            return new Date[] { c.getModifiedDateFrom() == null ? new Date(0) : c.getModifiedDateFrom(),
                    c.getModifiedDateTo() == null ? new Date() : c.getModifiedDateTo() };
        }
        return null;
    }
}
