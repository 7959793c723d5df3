/*
 * Fluent builder for running the subquery of a content query. forId or forName picks the query and
 * forSite sets the site. limit and sortBy shape the result, and useAssetReader attaches an
 * AssetReader that loads assets of a given type for the listed attributes. Each setter returns the
 * reader so calls chain, and read runs the query.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Content Query Reader for reading the content of the subqueries registered
 * as handlers for content query execution. Query id or name needs to be passed
 * to the reader in order to identify the results the reader needs to fetch.
 * Optionally - One can also set a sort order for the result set of which the maximum
 * number of objects to be retrieved on each request is set to {@code INT_MAX}
 * The resulting map will hold all content associated with the subquery
 * <br/>
 * <strong>Restrictions* Only subqueries are supported</strong>
 */
@Exported
public interface ContentQueryReader {


    /**
     * Sets the qeury definition id to read the content fo type of subquery
     *
     * @param queryId  of the content query for which the subquery need to be run
     */
    ContentQueryReader forId(Long queryId);

    /**
     * Sets the qeury definition name to read the content fo type of subquery
     *
     * @param name of the content query for which the subquery need to be run
     */
    ContentQueryReader forName(String name);

    /**
     * Sets the site for which the subquery need to be run
     *
     * @param siteName name of the site
     */
    ContentQueryReader forSite(String siteName);

    /**
     * Sets the maximum number of objects to get on each fetch
     */
    public ContentQueryReader limit(int limit);

    /**
     * Specify the sort class for the result set when the reading is performed. If the sort order is set or null -- it
     * will be ignored from the sorting
     *
     * @param attributeName Name of the attribute for which the sorting is to be applied
     * @param order         either of "asc" for ascending or "desc" for descending order
     */
    ContentQueryReader sortBy(String attributeName, boolean order);

    /**
     * Add an associated sub query object to be applied to the Asset for the givne assettype
     * Ex: {@code contentQueryObject.useAssetReader(attrName,subQuery)  }
     *
     * @param attrs - List of attributes of an asset type on the result set.
     * @param type  - the asset type queried
     * @param reader - subQuery to run
     * @return ContentQueryReader
     */
    ContentQueryReader useAssetReader(String attrs, String type, AssetReader reader);

    /**
     * Returns one raw Map per result row. On failure it throws AssetAccessException, after which
     * reading has to start over, as that exception's contract states for this reader.
     */
    List<Map> read() throws AssetAccessException;

}
