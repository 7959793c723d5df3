/*
 * UI service that searches assets by the criteria a search form or a content query gives.
 */
package com.ralbevex.services;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.services.beans.search.SearchCriteria;
import com.ralbevex.services.exception.ServiceException;

import java.util.List;

public interface SearchService {

    /**
     * Binds the service to the manager that handed it out.
     */
    public void setManager(ServicesManager manager);

    /**
     * @param maxResults the most rows to return, or null for no limit
     * @param sortOrder the sort order of the rows, may be null
     */
    public List<ResultRow> search(SearchCriteria criteria, Integer maxResults, List<SortOrder> sortOrder)
            throws ServiceException;
}
