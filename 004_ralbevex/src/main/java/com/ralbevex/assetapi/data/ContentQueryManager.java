package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.query.AssetResultRow;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Provides method to execute a content query
 * <p>Content query is a mechanism to execute a subquery and and inline it within the 
 * parent query result row. One can configure the types of the sub query with the
 * attributes to be reterieved for each of the retrieved asset from the subquery</p>
 */
@Exported
public interface ContentQueryManager {

    /**
     * Retrieves contet for the given content query
     * @param name
     * @param siteName
     * @return
     * @throws com.ralbevex.assetapi.common.AssetAccessException
     */
    List<AssetResultRow> execute(String name, String siteName) throws AssetAccessException;

    /**
     * execute a named content query on a given site set limit on result rows, sort output by given attribute and
     * sort order
     * @param name
     * @param siteName
     * @param limit
     * @param sortBy
     * @param order
     * @return
     * @throws com.ralbevex.assetapi.common.AssetAccessException
     */
    List<AssetResultRow> execute(String name, String siteName, Integer limit, String sortBy, String order) throws AssetAccessException;

    /**
     * execute a content query of specified query id on a given site
     * @param queryId
     * @param siteName
     * @return
     * @throws com.ralbevex.assetapi.common.AssetAccessException
     */
    List<AssetResultRow> execute(long queryId, String siteName) throws AssetAccessException;

    /**
     * execute a content query of specified query id on a given site, set limit on result rows,
     * sort output by given attribute and sort order
     * @param queryId
     * @param siteName
     * @param limit
     * @param sortBy
     * @param order
     * @return
     * @throws com.ralbevex.assetapi.common.AssetAccessException
     */
    List<AssetResultRow> execute(long queryId, String siteName, Integer limit, String sortBy, String order) throws AssetAccessException;
}
